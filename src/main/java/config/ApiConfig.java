package config;

import retrofit.RestAdapter;

public class ApiConfig {

    /**
     * Retrofit logging is off; NONE logs neither requests nor responses.
     */
    public static final RestAdapter.LogLevel LOG_LEVEL = RestAdapter.LogLevel.NONE;

    /**
     * REST API base URL; the system property cz.eldelor.api overrides it.
     */
    public static final String API_URL = System.getProperty("cz.eldelor.api", "https://api.tvservice.example/");

    /**
     * URL asked for the server Date header (time sync); the system property cz.eldelor.time overrides it.
     */
    public static final String TIME_URL = System.getProperty("cz.eldelor.time", "https://as.streaming.example/");

}
