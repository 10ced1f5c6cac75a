package com.velbevex.backend;

/**
 * Starts the fleet-backend stand-in on 127.0.0.1: REST on the given port (argument, else the
 * BACKEND_PORT environment variable, else 18480) and the node socket on the next port, with the
 * data file stubs/host/backend-data.json (second argument to change it).
 */
public class Main {
    public static void main(String[] args) throws Exception {
        String env = System.getenv("BACKEND_PORT");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : env != null ? Integer.parseInt(env) : 18480;
        String data = args.length > 1 ? args[1] : Backend.DEFAULT_DATA;
        Backend backend = new Backend(data);
        backend.start(port, port == 0 ? 0 : port + 1);
        System.out.println("Fleet backend stand-in: set the server address to http://127.0.0.1:" + backend.getPort()
                + " (REST, tiles), node socket on " + backend.getNodePort() + "; Ctrl+C stops it.");
        Thread.currentThread().join();
    }
}
