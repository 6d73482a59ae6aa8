/*
 * Lets Retrofit serve service methods declared as LiveData<ApiResponse<T>> through a
 * LiveDataCallAdapter built with the body type T. Retrofit asks this factory once per return type,
 * and any other shape is either declined or rejected.
 */
package app.adapter

import androidx.lifecycle.LiveData
import app.network.ApiResponse
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import org.elmeno.elmeno.util.extention.LiveDataCallAdapter
import retrofit2.CallAdapter
import retrofit2.Retrofit

/**
 * A Retrofit adapter that converts the Call into a LiveData of ApiResponse.
 */
class LiveDataCallAdapterFactory : CallAdapter.Factory() {

    override fun get(
        returnType: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): CallAdapter<*, *>? {
        // Returning null lets Retrofit try its other registered factories for return types that
        // are not LiveData.
        if (getRawType(returnType) != LiveData::class.java) {
            return null
        }
        val observableType = getParameterUpperBound(0, returnType as ParameterizedType)
        val rawObservableType = getRawType(observableType)
        if (rawObservableType != ApiResponse::class.java) {
            throw IllegalArgumentException("type must be a resource")
        }
        if (observableType !is ParameterizedType) {
            throw IllegalArgumentException("resource must be parameterized")
        }
        // For LiveData<ApiResponse<User>>, observableType is ApiResponse<User> and bodyType is
        // User.
        val bodyType = getParameterUpperBound(0, observableType)
        return LiveDataCallAdapter<Any?>(bodyType)
    }
}
