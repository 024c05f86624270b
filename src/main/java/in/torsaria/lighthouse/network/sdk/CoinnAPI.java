/*
 * Retrofit interface for the device and order endpoints, where each method returns a Call for the
 * caller to execute or enqueue. Every method takes the Authorization header value as its first
 * argument and declares a JSON content type. Device lookup, creation and patching share the
 * external/v1/device/ path and differ by HTTP method, query parameters and an id path segment.
 */
package in.torsaria.lighthouse.network.sdk;

import in.torsaria.lighthouse.network.request.BeaconStatusRequest;
import in.torsaria.lighthouse.network.request.CreateDeviceRequest;
import in.torsaria.lighthouse.network.request.CreateOrderRequest;
import in.torsaria.lighthouse.network.request.DeliveryLocation;
import in.torsaria.lighthouse.network.response.CreateDeviceResponse;
import in.torsaria.lighthouse.network.response.CreateOrderResponse;
import in.torsaria.lighthouse.network.response.GetDevicesResponce;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CoinnAPI {
    
    @Headers("Content-Type: application/json")
    @GET("external/v1/device/")
    Call<GetDevicesResponce> isDeviceCreated(@Header("Authorization") String token,
            @Query("phone") String mobileNo);
    
    /**
     * Same GET as isDeviceCreated plus a my_orders query parameter, but the response is parsed as
     * CreateDeviceResponse.
     */
    @Headers("Content-Type: application/json")
    @GET("external/v1/device/")
    Call<CreateDeviceResponse> isOrderCreated(@Header("Authorization") String token,
            @Query("phone") String mobileNo, @Query("my_orders") int order);
    
    @Headers("Content-Type: application/json")
    @POST("external/v1/device/")
    Call<CreateDeviceResponse> getCreateDeviceResponse(@Header("Authorization") String token,
            @Body CreateDeviceRequest deviceRequest);
    
    /**
     * The deviceId is inserted into the {id} segment, so id 42 gives external/v1/device/42/.
     */
    @Headers("Content-Type: application/json")
    @PATCH("external/v1/device/{id}/")
    Call<CreateDeviceResponse> getPatchDeviceResponse(@Header("Authorization") String token,
            @Path("id") int deviceId, @Body CreateDeviceRequest deviceRequest);
    
    @Headers("Content-Type: application/json")
    @POST("external/v1/order/")
    Call<CreateOrderResponse> getOrderResponse(@Header("Authorization") String token,
            @Body CreateOrderRequest orderRequest);
    
    /**
     * Uses the same PATCH endpoint as getPatchDeviceResponse but sends only a DeliveryLocation
     * body.
     */
    @Headers("Content-Type: application/json")
    @PATCH("external/v1/device/{id}/")
    Call<CreateDeviceResponse> updateLocation(@Header("Authorization") String token,
            @Path("id") int deviceId, @Body DeliveryLocation latLang);
    
    
    /**
     * The leading slash makes Retrofit resolve this path against the host root, not against the
     * base URL's path as the other relative paths here do.
     */
    @Headers("Content-Type: application/json")
    @PATCH("/v2.1/device/{id}/")
    Call<CreateDeviceResponse> updateDeviceStatus(@Header("Authorization") String token,
                                                  @Path("id") int deviceId, @Body BeaconStatusRequest status);
}
