/*
 * Runs the CDataRW gRPC service as its own process. main sets the install path and loads the
 * system properties first, then looks up the port by property name with a default and an offset.
 * It starts the server and then blocks. Tests skip main and call start with a port of their own.
 */
package com.i2.dto.grpc.backup;

import com.i2.util.PortConstant;
import com.i2.util.PortUtil;
import com.i2.util.SystemConfig;
import com.i2.util.Utils;

import io.grpc.Server;
import io.grpc.ServerBuilder;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Starts the CDataRW gRPC service on the ossgrpc port.
 */
public class CDataRWServer {
    private static final Logger logger = LogManager.getLogger(CDataRWServer.class);

    public static void main(String[] args) throws Exception {
        Utils.setInstallPath();
        SystemConfig.loadSystemProperty();
        int port = PortUtil.getPortByProperty(PortConstant.OSSGRPC_PORT_PROPERTY, PortConstant.OSSGRPC_PORT_DEFAULT, PortConstant.OSSGRPC_PORT_OFFSET);
        Server server = start(port);
        logger.info("CDataRW server started, listening on port {}", port);
        // Blocks the main thread until the server shuts down, so the process stays up while it
        // serves.
        server.awaitTermination();
    }

    public static Server start(int port) throws IOException {
        // The caller gets the started Server and owns its shutdown; if the port cannot be bound,
        // start throws IOException.
        return ServerBuilder.forPort(port).addService(new CDataRWServerImpl()).build().start();
    }
}
