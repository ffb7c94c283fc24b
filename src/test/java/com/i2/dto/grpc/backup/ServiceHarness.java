/*
 * Sets up an in-memory S3 endpoint and a running CDataRW server, and gives tests the helpers that
 * build requests and check reply codes. startService returns early once stub is set, so later test
 * classes reuse the same proxy, bucket and server. The proxy wraps the store in DenyingBlobStore,
 * so tests can make the store fail by path prefix. The helpers build on each other: writeFile
 * opens with flag 1, writes through writeBlocks and closes, while readAll opens with flag 0 and
 * reads until a reply of length 0.
 */
package com.i2.dto.grpc.backup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.protobuf.ByteString;
import com.i2.dto.grpc.CDataRWGrpc;
import com.i2.dto.grpc.protobuf.FileRequest;
import com.i2.dto.grpc.protobuf.InitRequest;
import com.i2.dto.grpc.protobuf.InitResponse;
import com.i2.dto.grpc.protobuf.OpenRequest;
import com.i2.dto.grpc.protobuf.OpenSessionRequest;
import com.i2.dto.grpc.protobuf.ReadRequest;
import com.i2.dto.grpc.protobuf.ReadResponse;
import com.i2.dto.grpc.protobuf.WriteRequest;
import com.i2.dto.grpc.util.ResCode;

import io.grpc.ManagedChannelBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.URI;
import java.util.Random;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStore;
import org.jclouds.blobstore.BlobStoreContext;
import org.jclouds.blobstore.domain.MultipartPart;
import org.jclouds.blobstore.domain.MultipartUpload;
import org.jclouds.blobstore.util.ForwardingBlobStore;
import org.jclouds.io.Payload;
import org.jclouds.rest.AuthorizationException;
import org.junit.jupiter.api.BeforeAll;

/**
 * S3Proxy with a transient store standing in for the object store, and the service started through
 * CDataRWServer.start, both on free ports of 127.0.0.1; shared by every test class of the JVM.
 */
abstract class ServiceHarness {
    static final String IDENTITY = "local-identity";
    static final String CREDENTIAL = "local-credential";
    static final String BUCKET = "backup";
    static final int SUCCESS = ResCode.SUCCESS.getCode();
    /**
     * Under this prefix the store denies part 2 of an upload and every delete.
     */
    static final String DENIED = "denied/";
    static String url;
    static CDataRWGrpc.CDataRWBlockingStub stub;

    @BeforeAll
    static synchronized void startService() throws Exception {
        // stub serves as the started flag and is set last, so if setup fails earlier it stays null
        // and the next test class tries again.
        if (stub != null) {
            return;
        }
        BlobStore blobStore = ContextBuilder.newBuilder("transient").credentials(IDENTITY, CREDENTIAL)
                .build(BlobStoreContext.class).getBlobStore();
        // A null location creates the bucket in the store's default location; every init names
        // this bucket.
        blobStore.createContainerInLocation(null, BUCKET);
        // The proxy listens on a free port of the loopback address; url is kept for the init and
        // listBucket requests.
        url = "http://127.0.0.1:" + freePort();
        // AWS_V2_OR_V4 lets the proxy accept either signature version, checked against IDENTITY
        // and CREDENTIAL.
        S3Proxy s3Proxy = S3Proxy.builder().blobStore(new DenyingBlobStore(blobStore)).endpoint(URI.create(url))
                .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, IDENTITY, CREDENTIAL).build();
        s3Proxy.start();
        int port = freePort();
        // The returned Server is not kept; it runs until the JVM exits.
        CDataRWServer.start(port);
        // usePlaintext matches the server, which is built without TLS.
        stub = CDataRWGrpc.newBlockingStub(ManagedChannelBuilder.forAddress("127.0.0.1", port).usePlaintext().build());
    }

    /**
     * Passes every call to the wrapped store, except part uploads and deletes whose names start
     * with DENIED.
     */
    private static final class DenyingBlobStore extends ForwardingBlobStore {
        DenyingBlobStore(BlobStore blobStore) {
            super(blobStore);
        }

        @Override
        public MultipartPart uploadMultipartPart(MultipartUpload mpu, int partNumber, Payload payload) {
            // Only part 2 is denied, so part 1 succeeds and the failure comes in mid-upload. Blob
            // names arrive without the leading slash that the tests put before DENIED.
            if (mpu.blobName().startsWith(DENIED) && partNumber == 2) {
                // read to the end, so the client gets the refusal rather than a broken pipe
                try (InputStream in = payload.openStream()) {
                    in.transferTo(OutputStream.nullOutputStream());
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                throw new AuthorizationException();
            }
            return super.uploadMultipartPart(mpu, partNumber, payload);
        }

        @Override
        public void removeBlob(String container, String name) {
            if (name.startsWith(DENIED)) {
                throw new AuthorizationException();
            }
            super.removeBlob(container, name);
        }

        @Override
        public void removeBlobs(String container, Iterable<String> names) {
            // Sends a batch delete through removeBlob one name at a time, so the prefix check
            // applies to it too; names before a denied one are already removed when it throws.
            names.forEach(name -> removeBlob(container, name));
        }
    }

    /**
     * Port 0 lets the system pick any free port; the socket closes on return and leaves the number
     * for the caller to bind.
     */
    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Every init uses the harness keys, url and bucket; only the type and part size vary, which
     * the refusal tests rely on.
     */
    static InitResponse init(int type, int partSize) {
        return stub.init(InitRequest.newBuilder().setAccessKey(IDENTITY).setSecretKey(CREDENTIAL).setUrl(url)
                .setBucket(BUCKET).setType(type).setPartSize(partSize).build());
    }

    /**
     * init with type 1 and openSession; returns the open session's id.
     */
    static long openSession(int partSize) {
        long sessionId = init(1, partSize).getSessionId();
        assertEquals(SUCCESS, stub.openSession(OpenSessionRequest.newBuilder().setSessionId(sessionId).build()).getCode());
        return sessionId;
    }

    static ByteString bytes(String path) {
        return ByteString.copyFromUtf8(path);
    }

    static byte[] randomData(int size) {
        byte[] data = new byte[size];
        // Seeding Random with the size makes the data repeatable: the same size always gives the
        // same bytes.
        new Random(size).nextBytes(data);
        return data;
    }

    static int openFile(long sessionId, String path, int flag) {
        return stub.openFile(OpenRequest.newBuilder().setSessionId(sessionId).setPath(bytes(path)).setFlag(flag).build()).getCode();
    }

    static int closeFile(long sessionId, String path) {
        return stub.closeFile(FileRequest.newBuilder().setSessionId(sessionId).setPath(bytes(path)).build()).getCode();
    }

    static int writeBlock(long sessionId, String path, byte[] data, int from, int length) {
        // copyFrom takes only the slice from from to from + length, and setLength carries that
        // same count.
        return stub.writeFile(WriteRequest.newBuilder().setSessionId(sessionId).setPath(bytes(path))
                .setData(ByteString.copyFrom(data, from, length)).setLength(length).build()).getCode();
    }

    /**
     * Writes the data to an open path in blocks of 1 MiB.
     */
    static void writeBlocks(long sessionId, String path, byte[] data) {
        // For 2621440 bytes (2.5 MiB) the blocks are 1048576, 1048576 and 524288 bytes; Math.min
        // trims the last one.
        for (int from = 0; from < data.length; from += 1 << 20) {
            assertEquals(SUCCESS, writeBlock(sessionId, path, data, from, Math.min(1 << 20, data.length - from)));
        }
    }

    /**
     * Opens the path for writing, writes the data in blocks of 1 MiB and closes it.
     */
    static void writeFile(long sessionId, String path, byte[] data) {
        assertEquals(SUCCESS, openFile(sessionId, path, 1));
        writeBlocks(sessionId, path, data);
        assertEquals(SUCCESS, closeFile(sessionId, path));
    }

    static ReadResponse read(long sessionId, String path, long offset, int length) {
        return stub.readFile(ReadRequest.newBuilder().setSessionId(sessionId).setPath(bytes(path)).setOffset(offset).setLength(length).build());
    }

    /**
     * Opens the path for reading and reads it to the end in blocks of 1 MiB; the file stays open.
     */
    static byte[] readAll(long sessionId, String path) {
        assertEquals(SUCCESS, openFile(sessionId, path, 0));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ReadResponse response;
        do {
            // Each read starts at out.size(), the bytes received so far, so offsets follow on
            // without a separate counter.
            response = read(sessionId, path, out.size(), 1 << 20);
            // If the code is not SUCCESS, the reply's message is shown in the failure.
            assertEquals(SUCCESS, response.getCode(), response.getMessage());
            out.writeBytes(response.getData().toByteArray());
        } while (response.getLength() > 0);
        return out.toByteArray();
    }
}
