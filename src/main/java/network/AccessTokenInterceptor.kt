/*
 * Adds the token given at construction as an access_token query parameter to the URL of each
 * request passing through the OkHttp chain. The rest of the request is left unchanged.
 */
package network

import okhttp3.Interceptor
import okhttp3.Response

/*
 * Interceptor to inject the access token in all requests.
 */
class AccessTokenInterceptor(val accessToken: String) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        // addQueryParameter appends, so a URL that already has access_token ends up with two.
        val modifiedUrl = originalRequest.url.newBuilder().addQueryParameter("access_token", accessToken).build()
        val modifiedRequest = originalRequest.newBuilder().url(modifiedUrl).build()
        return chain.proceed(modifiedRequest)
    }
}
