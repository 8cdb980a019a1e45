package com.dallelix.insurance.converter

import com.dallelix.insurance.modulebase.BaseResponse

import java.lang.reflect.Type

import okhttp3.ResponseBody

import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Hands BaseResponse bodies to ResponseConverter; any other type returns null, so the next factory
 * (Gson) converts it.
 */
object ResponseConverterFactory : Converter.Factory() {

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? = if (type == BaseResponse::class.java) ResponseConverter else null
}
