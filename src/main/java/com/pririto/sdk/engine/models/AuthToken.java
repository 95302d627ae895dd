/*
 * Holds an access token response, with its key, user type, token, status and message, and gives it
 * value equality over all five fields.
 */
package com.pririto.sdk.engine.models;

public class AuthToken {

    String accessKey;
    String userType;
    String token;
    int status;
    String message;

    /**
     * Fields are compared null-safely: two nulls are equal, but a null and a non-null are not. The
     * primitive status is checked first because it costs least.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AuthToken authToken = (AuthToken) o;

        if (status != authToken.status) return false;
        if (accessKey != null ? !accessKey.equals(authToken.accessKey) : authToken.accessKey != null)
            return false;
        if (userType != null ? !userType.equals(authToken.userType) : authToken.userType != null)
            return false;
        if (token != null ? !token.equals(authToken.token) : authToken.token != null) return false;
        return message != null ? message.equals(authToken.message) : authToken.message == null;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public String getUserType() {
        return userType;
    }

    @Override
    public int hashCode() {
        // Folds each field's hash into a chain that multiplies by 31 at each step, with null
        // counting as 0, so tokens that are equal hash alike. For example, all strings null and
        // status 5 give 155.
        int result = accessKey != null ? accessKey.hashCode() : 0;
        result = 31 * result + (userType != null ? userType.hashCode() : 0);
        result = 31 * result + (token != null ? token.hashCode() : 0);
        result = 31 * result + status;
        result = 31 * result + (message != null ? message.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "AuthToken{" +
                "accessKey='" + accessKey + '\'' +
                ", userType='" + userType + '\'' +
                ", token='" + token + '\'' +
                ", status=" + status +
                ", message='" + message + '\'' +
                '}';
    }
}
