package com.dorvono.protocol;

/**
 * Reply of api/users/remove. No caller reads it, so it maps no field.
 */
public class RemoveUsersResponse {
}
