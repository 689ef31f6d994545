package config;

import retrofit.RestAdapter;

public class ApiConfig {

    /**
     * Retrofit logging is off; NONE logs neither requests nor responses.
     */
    public static final RestAdapter.LogLevel LOG_LEVEL = RestAdapter.LogLevel.NONE;

}
