package com.solvovex;

import com.solvovex.backend.BackendServer;
import com.solvovex.constant.APIConstants;

import java.io.IOException;
import java.nio.file.Files;

/** Starts the backend stand-in for a test and points the app's settings at it. */
public final class TestBackend {

    /** A new server on a temp dir and a free port; stop it in @After. */
    public static BackendServer start() throws IOException {
        BackendServer server = new BackendServer(Files.createTempDirectory("backend").toFile());
        server.start(0);
        APIConstants.BASE_API_URL = server.apiUrl();
        APIConstants.BASE_URL = server.mediaUrl();
        APIConstants.BASE_URL_CN = server.mediaUrl();
        return server;
    }
}
