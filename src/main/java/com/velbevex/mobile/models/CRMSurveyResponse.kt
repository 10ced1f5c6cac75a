/*
 * Gson-mapped survey reply holding an error flag, exception text, a survey title and a URL.
 */
package com.velbevex.mobile.models

import com.google.gson.annotations.SerializedName

class CRMSurveyResponse {
    @SerializedName("ExceptionString")
    var exceptionString: String? = null

    /**
     * Read from the JSON key Error, and stays false when that key is absent.
     */
    @SerializedName("Error")
    var hasError: Boolean = false

    @SerializedName("SurveyTitle")
    var surveyTitle: String? = null

    @SerializedName("URL")
    var url: String? = null
}
