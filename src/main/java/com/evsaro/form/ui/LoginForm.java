package com.evsaro.form.ui;

/**
 * Backing object of the login page; the page posts j_username, j_password
 * and mydomain to Spring Security.
 */
public class LoginForm {
}
