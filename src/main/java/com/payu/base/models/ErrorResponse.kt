/*
 * Holds an error message and code, both null unless the two-argument constructor sets them.
 */
package com.payu.base.models

class ErrorResponse(){
    var errorMessage: String? = null
    var errorCode: Int? = null

    constructor(errorMessage: String, errorCode: Int) : this(){
        this.errorMessage = errorMessage
        this.errorCode = errorCode
    }


}
