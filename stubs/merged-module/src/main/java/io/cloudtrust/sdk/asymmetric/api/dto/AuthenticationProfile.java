package io.cloudtrust.sdk.asymmetric.api.dto;

public record AuthenticationProfile(String profileId, String userId, String username, String environment) {
}
