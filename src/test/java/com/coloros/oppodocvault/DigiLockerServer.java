package com.coloros.oppodocvault;

import java.io.IOException;

import org.junit.rules.ExternalResource;

import standin.digilocker.DigiLockerStandIn;

/**
 * The DigiLocker stand-in (stubs/digilocker) running for a test, with the app's API setting
 * (docvault.api.base) pointed at it: as a rule for every test of a class, or for one test's body
 * with try (DigiLockerServer digiLocker = DigiLockerServer.started()) { ... }.
 */
public class DigiLockerServer extends ExternalResource implements AutoCloseable {

    public DigiLockerStandIn server;

    public static DigiLockerServer started() throws IOException {
        DigiLockerServer digiLocker = new DigiLockerServer();
        digiLocker.before();
        return digiLocker;
    }

    @Override
    protected void before() throws IOException {
        server = DigiLockerStandIn.start(0);
        System.setProperty("docvault.api.base", server.baseUrl());
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("docvault.api.base");
    }

    @Override
    public void close() {
        after();
    }
}
