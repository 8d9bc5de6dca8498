package com.dorvono.protocol;

/**
 * Reply of api/users/remove: the status and the server's message.
 */
public class RemoveUsersResponse extends BaseResponse {
}
