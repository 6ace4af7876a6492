/* Stand-in for the app's server: favourites of a JSON file, 12 a page; other paths answer cover.png. */
package stub

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

class FavoriteServer(file: File, port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress("localhost", port), 0)
    val url = "http://localhost:${server.address.port}/"
    private val favorites = JsonParser().parse(file.readText()).asJsonArray

    init {
        favorites.map { it.asJsonObject["goods"].asJsonObject }.forEach { it.addProperty("cover", url + it["cover"].asString) }
        server.createContext("/") { exchange ->
            val value = exchange.requestURI.query?.substringAfter("=")
            val answer = when (exchange.requestURI.path) {
                "/favorite/list" -> mapOf("code" to 0, "data" to favorites.drop(value!!.toInt() * 12 - 12).take(12))
                "/favorite/delete" -> if (favorites.remove(favorites.find { it.asJsonObject["goodsId"].asString == value }))
                    mapOf("code" to 0) else mapOf("code" to 1, "msg" to "该商品未收藏")
                else -> null
            }
            val body = answer?.let { Gson().toJson(it).toByteArray() } ?: File("stubs/cover.png").readBytes()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    fun stop() = server.stop(0)
}
