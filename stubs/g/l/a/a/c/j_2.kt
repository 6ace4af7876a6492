/* Stand-in for the pull-to-refresh layout's type. */
package g.l.a.a.c

interface j_2
