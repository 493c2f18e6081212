/*
 * Declares an empty class with no fields or methods.
 */
package com.weldeno.moduel.login;

public class GoogleLoginLogic {
}
