/*
 * Holds the email, password and device fields sent together for a login.
 */
package com.velroro.dubaidesignweek.pojo.login

data class LoginDataObject(
    val uEmail: String,
    val uPassword: String,
    val deviceType: String,
    val deviceToken: String
)
