/* Stand-ins for the pull-to-refresh listeners. */
package g.l.a.a.i

import g.l.a.a.c.j_2

interface d_2 {
    fun a(refreshLayout: j_2)
}

interface b {
    fun b(refreshLayout: j_2)
}
