/* Stand-in for the pull-to-refresh library's RefreshLayout type. */
package g.l.a.a.c

interface j_2
