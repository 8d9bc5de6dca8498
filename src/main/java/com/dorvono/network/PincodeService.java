package com.dorvono.network;

import com.dorvono.protocol.PinCodeAddressResponse;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * This api service helps to get the address from pincode.
 *
 */
public interface PincodeService {

  /**
   * Fetches the address for the given pincode
   *
   * @param pincode : String  pincode to look up
   *
   * @return PinCodeAddressResponse
   */
  @GET("pincode/{pincode}")
  Call<PinCodeAddressResponse> getAddressFromPincode(@Path("pincode") String pincode);
}
