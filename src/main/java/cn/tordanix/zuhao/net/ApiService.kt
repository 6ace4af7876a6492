/*
 * Retrofit endpoints for listing and deleting favorites, each returning an Observable of a
 * BaseResponse decoded by Gson; create builds a new client from the current baseUrl.
 */
package cn.tordanix.zuhao.net

import cn.tordanix.zuhao.bean.BaseResponse
import cn.tordanix.zuhao.bean.FavoriteBean
import io.reactivex.Observable
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.*

interface ApiService {
    @GET("favorite/list")
    fun getFavoriteList(@Query("pageNo") pageNo: Int): Observable<BaseResponse<ArrayList<FavoriteBean>>>

    @POST("favorite/delete")
    fun deleteFavorite(@Query("goodsId") goodsId: Int): Observable<BaseResponse<Any>>

    companion object {
        // Read on every create call; Retrofit needs it to end in a slash, and it must be set
        // before an activity first asks for its service.
        var baseUrl = "http://localhost:8080/"

        fun create(): ApiService = Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build().create(ApiService::class.java)
    }
}
