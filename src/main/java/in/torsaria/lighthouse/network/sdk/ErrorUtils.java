/*
 * Turns a failed Retrofit response into a CoinnError, reading the error body with the converter of
 * the shared Retrofit instance from RetroFitClientCoinn.
 */
package in.torsaria.lighthouse.network.sdk;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Response;

public class ErrorUtils {
    
    public static CoinnError parseError(Response<?> response) {
        Converter<ResponseBody,CoinnError> converter = RetroFitClientCoinn.getRetrofit().responseBodyConverter(
                                                    CoinnError.class, new Annotation[0]);
        
        
        try {
            // If the body cannot be parsed, the IOException is swallowed and a new CoinnError is
            // built below instead.
            CoinnError error = converter.convert(response.errorBody());
            error.setStatusCode(response.code());
            // Joins the HTTP reason phrase to the body's error_message, for example "Unauthorized
            // : invalid token".
            error.setMessage(response.message() + " : " + error.getError_message());
            
            return error;
        } catch (IOException e) {
        }
        
        CoinnError error = new CoinnError();
        error.setStatusCode(response.code());
        // A new object has no error_message, so this yields for example "Not Found : null".
        error.setMessage(response.message() + " : " + error.getError_message());
        return error;
   }
}
