package com.dallelix.insurance.util

object StringUtils {
    private val PHONE = Regex("^1[3-9]\\d{9}$")
    private val PASSWORD = Regex("^(?=.*\\d)(?=.*[A-Za-z])[A-Za-z\\d]{6,16}$")

    /**
     * A mainland China mobile number: 11 digits starting with 13 to 19.
     */
    @JvmStatic
    fun judgePhoneNums(phone: String?): Boolean = phone != null && PHONE.matches(phone)

    /**
     * "" when the password is valid, else the message to show.
     */
    @JvmStatic
    fun checkPassWord(password: String?): String =
        if (password != null && PASSWORD.matches(password)) "" else "密码须为6-16位数字和字母组合"
}
