/* Stand-in for the app's server: the favourites of a JSON file, 12 a page, deleted by goodsId; covers are cover.png. */
package stub

import com.google.gson.*
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

class FavoriteServer(file: File, port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress("localhost", port), 0)
    val url = "http://localhost:${server.address.port}/"
    private val favorites = JsonParser().parse(file.reader()).asJsonArray

    init {
        favorites.map { it.asJsonObject["goods"].asJsonObject }.forEach { it.addProperty("cover", url + it["cover"].asString) }
        server.createContext("/favorite/list") {
            val page = JsonArray()
            favorites.drop(query(it, "pageNo").toInt() * 12 - 12).take(12).forEach(page::add)
            send(it, 0, "ok", page)
        }
        server.createContext("/favorite/delete") { exchange ->
            val favorite = favorites.find { it.asJsonObject["goodsId"].asString == query(exchange, "goodsId") }
            if (favorites.remove(favorite)) send(exchange, 0, "ok") else send(exchange, 1, "该商品未收藏")
        }
        server.createContext("/cover") { send(it, File("stubs/cover.png").readBytes()) }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun query(exchange: HttpExchange, name: String) = exchange.requestURI.query.substringAfter("$name=").substringBefore("&")

    private fun send(exchange: HttpExchange, code: Int, msg: String, data: JsonArray? = null) =
        send(exchange, Gson().toJson(mapOf("code" to code, "msg" to msg, "data" to data)).toByteArray())

    private fun send(exchange: HttpExchange, body: ByteArray) {
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
}
