package com.dorvono.network;

import com.dorvono.protocol.PinCodeAddressResponse;

import ma.b_2;

import oa.f_2;
import oa.s_2;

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
  @f_2("pincode/{pincode}")
  b_2<PinCodeAddressResponse> getAddressFromPincode(@s_2("pincode") String pincode);
}
