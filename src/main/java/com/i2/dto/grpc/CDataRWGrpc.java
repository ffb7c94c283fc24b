/*
 * Describes the gRPC service i2.CDataRW and provides both its client and server bindings for
 * seventeen calls covering sessions, file open, read, write and close, listings, copy, rename,
 * delete, attributes and existence checks. listFiles streams replies; every other call is unary.
 * Each call's MethodDescriptor is built on first request and cached in a volatile static guarded
 * by this class's lock, so client stubs and the server share one instance per call. On the server,
 * bindService wraps a MethodHandlers holding a numeric id, whose switch casts the message and
 * forwards it to the AsyncService method of that name.
 */
package com.i2.dto.grpc;

import static io.grpc.MethodDescriptor.generateFullMethodName;

import com.i2.dto.grpc.protobuf.BksetInfoRequest;
import com.i2.dto.grpc.protobuf.CDataRWProto;
import com.i2.dto.grpc.protobuf.CodeResponse;
import com.i2.dto.grpc.protobuf.CopyFileRequest;
import com.i2.dto.grpc.protobuf.DeleteResponse;
import com.i2.dto.grpc.protobuf.DirExistRequest;
import com.i2.dto.grpc.protobuf.DirExistResponse;
import com.i2.dto.grpc.protobuf.FileAttrRequest;
import com.i2.dto.grpc.protobuf.FileAttrResponse;
import com.i2.dto.grpc.protobuf.FileExistRequest;
import com.i2.dto.grpc.protobuf.FileExistResponse;
import com.i2.dto.grpc.protobuf.FileRequest;
import com.i2.dto.grpc.protobuf.InitRequest;
import com.i2.dto.grpc.protobuf.InitResponse;
import com.i2.dto.grpc.protobuf.ListBucketRequest;
import com.i2.dto.grpc.protobuf.ListBucketResponse;
import com.i2.dto.grpc.protobuf.ListFilesRequest;
import com.i2.dto.grpc.protobuf.ListFilesResponse;
import com.i2.dto.grpc.protobuf.OpenRequest;
import com.i2.dto.grpc.protobuf.OpenSessionRequest;
import com.i2.dto.grpc.protobuf.ReadRequest;
import com.i2.dto.grpc.protobuf.ReadResponse;
import com.i2.dto.grpc.protobuf.RenameFileRequest;
import com.i2.dto.grpc.protobuf.WriteRequest;

@io.grpc.stub.annotations.GrpcGenerated
public final class CDataRWGrpc {

  /**
   * Private and empty so the class is never instantiated; every member is static or a nested type
   * reached through the factory methods below.
   */
  private CDataRWGrpc() {}

  /**
   * Prefix of every full method name, joined with a slash: generateFullMethodName(SERVICE_NAME,
   * "readFile") gives "i2.CDataRW/readFile". Client and server must agree on this exact string,
   * and the ServiceDescriptor built at the end rejects any method whose full name carries a
   * different service part.
   */
  public static final String SERVICE_NAME = "i2.CDataRW";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<InitRequest,
      InitResponse> getInitMethod;

  /**
   * The annotation repeats the call's name, message types and kind as metadata for
   * annotation-based tooling; the getter body is what actually builds the descriptor, so the two
   * must be edited together.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "init",
      requestType = InitRequest.class,
      responseType = InitResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<InitRequest,
      InitResponse> getInitMethod() {
    // Reads the volatile field once into a local, so when the descriptor already exists the common
    // path costs a single volatile read.
    io.grpc.MethodDescriptor<InitRequest, InitResponse> getInitMethod;
    // First check, without the lock: once a build has succeeded this is non-null and the method
    // returns at once.
    if ((getInitMethod = CDataRWGrpc.getInitMethod) == null) {
      // Every descriptor getter and getServiceDescriptor lock this same class monitor; Java
      // monitors are reentrant, so getServiceDescriptor can call these getters while already
      // holding it.
      synchronized (CDataRWGrpc.class) {
        // Second check, under the lock: if two threads both saw null above, only the first to
        // enter builds, and the second picks up that instance, so exactly one descriptor per call
        // exists for the life of the class.
        if ((getInitMethod = CDataRWGrpc.getInitMethod) == null) {
          // Builds a unary descriptor named "i2.CDataRW/init"; the protobuf marshallers use each
          // default instance's parser to turn wire bytes into InitRequest and InitResponse. The
          // field is written only after build() returns, and because it is volatile a thread that
          // later reads it as non-null sees a fully built object.
          CDataRWGrpc.getInitMethod = getInitMethod =
              io.grpc.MethodDescriptor.<InitRequest, InitResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "init"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  InitRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  InitResponse.getDefaultInstance()))
              .setSchemaDescriptor(new CDataRWMethodDescriptorSupplier("init"))
              .build();
        }
      }
    }
    // Returns the local copy that passed the null checks instead of reading the volatile field
    // again.
    return getInitMethod;
  }

  /**
   * Cache for the openSession descriptor, null until getOpenSessionMethod first runs; the same
   * double-checked pattern as init guards its single write.
   */
  private static volatile io.grpc.MethodDescriptor<OpenSessionRequest,
      CodeResponse> getOpenSessionMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "openSession",
      requestType = OpenSessionRequest.class,
      responseType = CodeResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<OpenSessionRequest,
      CodeResponse> getOpenSessionMethod() {
    io.grpc.MethodDescriptor<OpenSessionRequest, CodeResponse> getOpenSessionMethod;
    if ((getOpenSessionMethod = CDataRWGrpc.getOpenSessionMethod) == null) {
      synchronized (CDataRWGrpc.class) {
        if ((getOpenSessionMethod = CDataRWGrpc.getOpenSessionMethod) == null) {
          // openSession sends an OpenSessionRequest and expects a CodeResponse, a reply type it
          // shares with openFile, writeFile, closeFile, closeSession, getSessionTapeList,
          // copyFile, renameFile and setFileAttr.
          CDataRWGrpc.getOpenSessionMethod = getOpenSessionMethod =
              io.grpc.MethodDescriptor.<OpenSessionRequest, CodeResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "openSession"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  OpenSessionRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  CodeResponse.getDefaultInstance()))
              .setSchemaDescriptor(new CDataRWMethodDescriptorSupplier("openSession"))
              .build();
        }
      }
    }
    return getOpenSessionMethod;
  }

  /**
   * Cache for openFile, which takes an OpenRequest rather than the FileRequest used by closeFile,
   * deleteFileOrDir and getFileAttr.
   */
  private static volatile io.grpc.MethodDescriptor<OpenRequest,
      CodeResponse> getOpenFileMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "openFile",
      requestType = OpenRequest.class,
      responseType = CodeResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<OpenRequest,
      CodeResponse> getOpenFileMethod() {
    io.grpc.MethodDescriptor<OpenRequest, CodeResponse> getOpenFileMethod;
    if ((getOpenFileMethod = CDataRWGrpc.getOpenFileMethod) == null) {
      synchronized (CDataRWGrpc.class) {
        if ((getOpenFileMethod = CDataRWGrpc.getOpenFileMethod) == null) {
          // The name passed to setFullMethodName and the one given to the schema supplier must be
          // identical. The supplier later finds the protobuf method by this name, and a mismatch
          // would make getMethodDescriptor return null.
          CDataRWGrpc.getOpenFileMethod = getOpenFileMethod =
              io.grpc.MethodDescriptor.<OpenRequest, CodeResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "openFile"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  OpenRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  CodeResponse.getDefaultInstance()))
              .setSchemaDescriptor(new CDataRWMethodDescriptorSupplier("openFile"))
              .build();
        }
      }
    }
    return getOpenFileMethod;
  }

  /**
   * Cache for the writeFile descriptor (WriteRequest in, CodeResponse out), filled lazily like the
   * others.
   */
  private static volatile io.grpc.MethodDescriptor<WriteRequest,
      CodeResponse> getWriteFileMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "writeFile",
      requestType = WriteRequest.class,
      responseType = CodeResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<WriteRequest,
      CodeResponse> getWriteFileMethod() {
    io.grpc.MethodDescriptor<WriteRequest, CodeResponse> getWriteFileMethod;
    if ((getWriteFileMethod = CDataRWGrpc.getWriteFileMethod) == null) {
      synchronized (CDataRWGrpc.class) {
        if ((getWriteFileMethod = CDataRWGrpc.getWriteFileMethod) == null) {
          // setSampledToLocalTracing(true) marks this call, like every call in the service, for
          // sampling by gRPC's local tracing.
          CDataRWGrpc.getWriteFileMethod = getWriteFileMethod =
              io.grpc.MethodDescriptor.<WriteRequest, CodeResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "writeFile"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  WriteRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  CodeResponse.getDefaultInstance()))
              .setSchemaDescriptor(new CDataRWMethodDescriptorSupplier("writeFile"))
              .build();
        }
      }
    }
    return getWriteFileMethod;
  }

  /**
   * Cache for readFile, the only call whose reply type is ReadResponse.
   */
  private static volatile io.grpc.MethodDescriptor<ReadRequest,
      ReadResponse> getReadFileMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "readFile",
      requestType = ReadRequest.class,
      responseType = ReadResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ReadRequest,
      ReadResponse> getReadFileMethod() {
    io.grpc.MethodDescriptor<ReadRequest, ReadResponse> getReadFileMethod;
    if ((getReadFileMethod = CDataRWGrpc.getReadFileMethod) == null) {
      synchronized (CDataRWGrpc.class) {
        if ((getReadFileMethod = CDataRWGrpc.getReadFileMethod) == null) {
          // Unary: each ReadRequest gets exactly one ReadResponse; only listFiles returns a stream
          // of replies.
          CDataRWGrpc.getReadFileMethod = getReadFileMethod =
              io.grpc.MethodDescriptor.<ReadRequest, ReadResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "readFile"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ReadRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ReadResponse.getDefaultInstance()))
              .setSchemaDescriptor(new CDataRWMethodDescriptorSupplier("readFile"))
              .build();
        }
      }
    }
    return getReadFileMethod;
  }

  /**
   * Cache for deleteFileOrDir, which reuses FileRequest as its request type but answers with its
   * own DeleteResponse instead of CodeResponse.
   */
  private static volatile io.grpc.MethodDescriptor<FileRequest,
      DeleteResponse> getDeleteFileOrDirMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "deleteFileOrDir",
      requestType = FileRequest.class,
      responseType = DeleteResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<FileRequest,
      DeleteResponse> getDeleteFileOrDirMethod() {
    io.grpc.MethodDescriptor<FileRequest, DeleteResponse> getDeleteFileOrDirMethod;
    if ((getDeleteFileOrDirMethod = CDataRWGrpc.getDeleteFileOrDirMethod) == null) {
      synchronized (CDataRWGrpc.class) {
        if ((getDeleteFileOrDirMethod = CDataRWGrpc.getDeleteFileOrDirMethod) == null) {
          CDataRWGrpc.getDeleteFileOrDirMethod = getDeleteFileOrDirMethod =
              io.grpc.MethodDescriptor.<FileRequest, DeleteResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "deleteFileOrDir"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  FileRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  DeleteResponse.getDefaultInstance()))
              .setSchemaDescriptor(new CDataRWMethodDescriptorSupplier("deleteFileOrDir"))
              .build();
        }
      }
    }
    return getDeleteFileOrDirMethod;
  }

  /**
   * Cache for listFiles, the service's only server-streaming call.
   */
  private static volatile io.grpc.MethodDescriptor<ListFilesRequest,
      ListFilesResponse> getListFilesMethod;

  /**
   * methodType here and setType below must both say SERVER_STREAMING; the client stubs and
   * bindService also choose the streaming call helpers for this method alone.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "listFiles",
      requestType = ListFilesRequest.class,
      responseType = ListFilesResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
  public static io.grpc.MethodDescriptor<ListFilesRequest,
      ListFilesResponse> getListFilesMethod() {
    io.grpc.MethodDescriptor<ListFilesRequest, ListFilesResponse> getListFilesMethod;
    if ((getListFilesMethod = CDataRWGrpc.getListFilesMethod) == null) {
      synchronized (CDataRWGrpc.class) {
        if ((getListFilesMethod = CDataRWGrpc.getListFilesMethod) == null) {
          // Declares SERVER_STREAMING: one ListFilesRequest goes out, then zero or more
          // ListFilesResponse messages come back until the server completes or fails the stream.
          CDataRWGrpc.getListFilesMethod = getListFilesMethod =
              io.grpc.MethodDescriptor.<ListFilesRequest, ListFilesResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "listFiles"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ListFilesRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ListFilesResponse.getDefaultInstance()))
              .setSchemaDescriptor(new CDataRWMethodDescriptorSupplier("listFiles"))
              .build();
        }
      }
    }
    return getListFilesMethod;
  }

  /**
   * Cache for closeFile; FileRequest in, CodeResponse out.
   */
  private static volatile io.grpc.MethodDescriptor<FileRequest,
      CodeResponse> getCloseFileMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "closeFile",
      requestType = FileRequest.class,
      responseType = CodeResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<FileRequest,
      CodeResponse> getCloseFileMethod() {
    io.grpc.MethodDescriptor<FileRequest, CodeResponse> getCloseFileMethod;
    if ((getCloseFileMethod = CDataRWGrpc.getCloseFileMethod) == null) {
      synchronized (CDataRWGrpc.class) {
        if ((getCloseFileMethod = CDataRWGrpc.getCloseFileMethod) == null) {
          CDataRWGrpc.getCloseFileMethod = getCloseFileMethod =
              io.grpc.MethodDescriptor.<FileRequest, CodeResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "closeFile"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  FileRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  CodeResponse.getDefaultInstance()))
              .setSchemaDescriptor(new CDataRWMethodDescriptorSupplier("closeFile"))
              .build();
        }
      }
    }
    return getCloseFileMethod;
  }

  /**
   * Cache for closeSession, which takes a BksetInfoRequest. getSessionTapeList uses the same
   * request and reply types, so on the wire only the full method name tells the two calls apart.
   */
  private static volatile io.grpc.MethodDescriptor<BksetInfoRequest,
      CodeResponse> getCloseSessionMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "closeSession",
      requestType = BksetInfoRequest.class,
      responseType = CodeResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<BksetInfoRequest,
      CodeResponse> getCloseSessionMethod() {
    io.grpc.MethodDescriptor<BksetInfoRequest, CodeResponse> getCloseSessionMethod;
    if ((getCloseSessionMethod = CDataRWGrpc.getCloseSessionMethod) == null) {
      synchronized (CDataRWGrpc.class) {
        if ((getCloseSessionMethod = CDataRWGrpc.getCloseSessionMethod) == null) {
          // Full name "i2.CDataRW/closeSession"; otherwise built with the same steps as init.
          CDataRWGrpc.getCloseSessionMethod = getCloseSessionMethod =
              io.grpc.MethodDescriptor.<BksetInfoRequest, CodeResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "closeSession"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  BksetInfoRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  CodeResponse.getDefaultInstance()))
              .setSchemaDescriptor(new CDataRWMethodDescriptorSupplier("closeSession"))
              .build();
        }
      }
    }
    return getCloseSessionMethod;
  }

  /**
   * Cache for getSessionTapeList; its getter repeats the word (getGet...) because the call name
   * itself starts with get.
   */
  private static volatile io.grpc.MethodDescriptor<BksetInfoRequest,
      CodeResponse> getGetSessionTapeListMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "getSessionTapeList",
      requestType = BksetInfoRequest.class,
      responseType = CodeResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<BksetInfoRequest,
      CodeResponse> getGetSessionTapeListMethod() {
    io.grpc.MethodDescriptor<BksetInfoRequest, CodeResponse> getGetSessionTapeListMethod;
    if ((getGetSessionTapeListMethod = CDataRWGrpc.getGetSessionTapeListMethod) == null) {
      synchronized (CDataRWGrpc.class) {
        if ((getGetSessionTapeListMethod = CDataRWGrpc.getGetSessionTapeListMethod) == null) {
          CDataRWGrpc.getGetSessionTapeListMethod = getGetSessionTapeListMethod =
              io.grpc.MethodDescriptor.<BksetInfoRequest, CodeResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "getSessionTapeList"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  BksetInfoRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  CodeResponse.getDefaultInstance()))
              .setSchemaDescriptor(new CDataRWMethodDescriptorSupplier("getSessionTapeList"))
              .build();
        }
      }
    }
    return getGetSessionTapeListMethod;
  }

  /**
   * Cache for listBucket, a unary call that returns a single ListBucketResponse, unlike the
   * streaming listFiles.
   */
  private static volatile io.grpc.MethodDescriptor<ListBucketRequest,
      ListBucketResponse> getListBucketMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "listBucket",
      requestType = ListBucketRequest.class,
      responseType = ListBucketResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ListBucketRequest,
      ListBucketResponse> getListBucketMethod() {
    io.grpc.MethodDescriptor<ListBucketRequest, ListBucketResponse> getListBucketMethod;
    if ((getListBucketMethod = CDataRWGrpc.getListBucketMethod) == null) {
      synchronized (CDataRWGrpc.class) {
        if ((getListBucketMethod = CDataRWGrpc.getListBucketMethod) == null) {
          CDataRWGrpc.getListBucketMethod = getListBucketMethod =
              io.grpc.MethodDescriptor.<ListBucketRequest, ListBucketResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "listBucket"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ListBucketRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ListBucketResponse.getDefaultInstance()))
              .setSchemaDescriptor(new CDataRWMethodDescriptorSupplier("listBucket"))
              .build();
        }
      }
    }
    return getListBucketMethod;
  }

  /**
   * Cache for copyFile (CopyFileRequest in, CodeResponse out).
   */
  private static volatile io.grpc.MethodDescriptor<CopyFileRequest,
      CodeResponse> getCopyFileMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "copyFile",
      requestType = CopyFileRequest.class,
      responseType = CodeResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<CopyFileRequest,
      CodeResponse> getCopyFileMethod() {
    io.grpc.MethodDescriptor<CopyFileRequest, CodeResponse> getCopyFileMethod;
    if ((getCopyFileMethod = CDataRWGrpc.getCopyFileMethod) == null) {
      synchronized (CDataRWGrpc.class) {
        if ((getCopyFileMethod = CDataRWGrpc.getCopyFileMethod) == null) {
          CDataRWGrpc.getCopyFileMethod = getCopyFileMethod =
              io.grpc.MethodDescriptor.<CopyFileRequest, CodeResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "copyFile"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  CopyFileRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  CodeResponse.getDefaultInstance()))
              .setSchemaDescriptor(new CDataRWMethodDescriptorSupplier("copyFile"))
              .build();
        }
      }
    }
    return getCopyFileMethod;
  }

  /**
   * Cache for renameFile (RenameFileRequest in, CodeResponse out).
   */
  private static volatile io.grpc.MethodDescriptor<RenameFileRequest,
      CodeResponse> getRenameFileMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "renameFile",
      requestType = RenameFileRequest.class,
      responseType = CodeResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<RenameFileRequest,
      CodeResponse> getRenameFileMethod() {
    io.grpc.MethodDescriptor<RenameFileRequest, CodeResponse> getRenameFileMethod;
    if ((getRenameFileMethod = CDataRWGrpc.getRenameFileMethod) == null) {
      synchronized (CDataRWGrpc.class) {
        if ((getRenameFileMethod = CDataRWGrpc.getRenameFileMethod) == null) {
          CDataRWGrpc.getRenameFileMethod = getRenameFileMethod =
              io.grpc.MethodDescriptor.<RenameFileRequest, CodeResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "renameFile"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  RenameFileRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  CodeResponse.getDefaultInstance()))
              .setSchemaDescriptor(new CDataRWMethodDescriptorSupplier("renameFile"))
              .build();
        }
      }
    }
    return getRenameFileMethod;
  }

  /**
   * Cache for getFileAttr, which sends a plain FileRequest and returns a FileAttrResponse.
   * setFileAttr goes the other way, with a FileAttrRequest and a CodeResponse.
   */
  private static volatile io.grpc.MethodDescriptor<FileRequest,
      FileAttrResponse> getGetFileAttrMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "getFileAttr",
      requestType = FileRequest.class,
      responseType = FileAttrResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<FileRequest,
      FileAttrResponse> getGetFileAttrMethod() {
    io.grpc.MethodDescriptor<FileRequest, FileAttrResponse> getGetFileAttrMethod;
    if ((getGetFileAttrMethod = CDataRWGrpc.getGetFileAttrMethod) == null) {
      synchronized (CDataRWGrpc.class) {
        if ((getGetFileAttrMethod = CDataRWGrpc.getGetFileAttrMethod) == null) {
          CDataRWGrpc.getGetFileAttrMethod = getGetFileAttrMethod =
              io.grpc.MethodDescriptor.<FileRequest, FileAttrResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "getFileAttr"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  FileRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  FileAttrResponse.getDefaultInstance()))
              .setSchemaDescriptor(new CDataRWMethodDescriptorSupplier("getFileAttr"))
              .build();
        }
      }
    }
    return getGetFileAttrMethod;
  }

  /**
   * Cache for setFileAttr; its request carries the attribute message, and the reply is only a
   * CodeResponse.
   */
  private static volatile io.grpc.MethodDescriptor<FileAttrRequest,
      CodeResponse> getSetFileAttrMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "setFileAttr",
      requestType = FileAttrRequest.class,
      responseType = CodeResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<FileAttrRequest,
      CodeResponse> getSetFileAttrMethod() {
    io.grpc.MethodDescriptor<FileAttrRequest, CodeResponse> getSetFileAttrMethod;
    if ((getSetFileAttrMethod = CDataRWGrpc.getSetFileAttrMethod) == null) {
      synchronized (CDataRWGrpc.class) {
        if ((getSetFileAttrMethod = CDataRWGrpc.getSetFileAttrMethod) == null) {
          CDataRWGrpc.getSetFileAttrMethod = getSetFileAttrMethod =
              io.grpc.MethodDescriptor.<FileAttrRequest, CodeResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "setFileAttr"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  FileAttrRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  CodeResponse.getDefaultInstance()))
              .setSchemaDescriptor(new CDataRWMethodDescriptorSupplier("setFileAttr"))
              .build();
        }
      }
    }
    return getSetFileAttrMethod;
  }

  /**
   * Cache for the file existence check. The Java getter and stub methods are spelled fileExists
   * and getFileExistsMethod, while the wire name starts with a capital F.
   */
  private static volatile io.grpc.MethodDescriptor<FileExistRequest,
      FileExistResponse> getFileExistsMethod;

  /**
   * The full name is "i2.CDataRW/FileExists", with a capital F, unlike every other call. Full
   * names are matched exactly, case included, so a client or server in another language must use
   * this spelling.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "FileExists",
      requestType = FileExistRequest.class,
      responseType = FileExistResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<FileExistRequest,
      FileExistResponse> getFileExistsMethod() {
    io.grpc.MethodDescriptor<FileExistRequest, FileExistResponse> getFileExistsMethod;
    if ((getFileExistsMethod = CDataRWGrpc.getFileExistsMethod) == null) {
      synchronized (CDataRWGrpc.class) {
        if ((getFileExistsMethod = CDataRWGrpc.getFileExistsMethod) == null) {
          // "FileExists" appears here, in the annotation and in the schema supplier; all three
          // must stay identical for routing and the protobuf lookup to agree.
          CDataRWGrpc.getFileExistsMethod = getFileExistsMethod =
              io.grpc.MethodDescriptor.<FileExistRequest, FileExistResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "FileExists"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  FileExistRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  FileExistResponse.getDefaultInstance()))
              .setSchemaDescriptor(new CDataRWMethodDescriptorSupplier("FileExists"))
              .build();
        }
      }
    }
    return getFileExistsMethod;
  }

  /**
   * Cache for dirExists, the last of the seventeen calls, paired with DirExistRequest and
   * DirExistResponse.
   */
  private static volatile io.grpc.MethodDescriptor<DirExistRequest,
      DirExistResponse> getDirExistsMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "dirExists",
      requestType = DirExistRequest.class,
      responseType = DirExistResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<DirExistRequest,
      DirExistResponse> getDirExistsMethod() {
    io.grpc.MethodDescriptor<DirExistRequest, DirExistResponse> getDirExistsMethod;
    if ((getDirExistsMethod = CDataRWGrpc.getDirExistsMethod) == null) {
      synchronized (CDataRWGrpc.class) {
        if ((getDirExistsMethod = CDataRWGrpc.getDirExistsMethod) == null) {
          CDataRWGrpc.getDirExistsMethod = getDirExistsMethod =
              io.grpc.MethodDescriptor.<DirExistRequest, DirExistResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "dirExists"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  DirExistRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  DirExistResponse.getDefaultInstance()))
              .setSchemaDescriptor(new CDataRWMethodDescriptorSupplier("dirExists"))
              .build();
        }
      }
    }
    return getDirExistsMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static CDataRWStub newStub(io.grpc.Channel channel) {
    // AbstractStub.newStub creates stubs only through a StubFactory, so this anonymous factory
    // wraps the stub's private constructor together with the channel and options it receives.
    io.grpc.stub.AbstractStub.StubFactory<CDataRWStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<CDataRWStub>() {
        @java.lang.Override
        public CDataRWStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new CDataRWStub(channel, callOptions);
        }
      };
    // Starts from default CallOptions; deadlines, executors and similar options are added later
    // through the stub's with* methods, each of which produces a new stub through build().
    return CDataRWStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports all types of calls on the service
   */
  public static CDataRWBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // Same factory pattern for the blocking stub; each call on the result waits on the calling
    // thread for the server's reply.
    io.grpc.stub.AbstractStub.StubFactory<CDataRWBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<CDataRWBlockingStub>() {
        @java.lang.Override
        public CDataRWBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new CDataRWBlockingStub(channel, callOptions);
        }
      };
    return CDataRWBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static CDataRWFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Factory for the future stub. That stub exposes unary calls only, so listFiles cannot be
    // reached through it.
    io.grpc.stub.AbstractStub.StubFactory<CDataRWFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<CDataRWFutureStub>() {
        @java.lang.Override
        public CDataRWFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new CDataRWFutureStub(channel, callOptions);
        }
      };
    return CDataRWFutureStub.newStub(factory, channel);
  }

  /**
   * Server-side contract. An implementation overrides the calls it supports, and a call left at
   * its default answers the client with status UNIMPLEMENTED instead of leaving it waiting.
   */
  public interface AsyncService {

    default void init(InitRequest request,
        io.grpc.stub.StreamObserver<InitResponse> responseObserver) {
      // Ends the call with UNIMPLEMENTED through the observer; the descriptor supplies the full
      // name that the error refers to.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getInitMethod(), responseObserver);
    }

    default void openSession(OpenSessionRequest request,
        io.grpc.stub.StreamObserver<CodeResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getOpenSessionMethod(), responseObserver);
    }

    default void openFile(OpenRequest request,
        io.grpc.stub.StreamObserver<CodeResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getOpenFileMethod(), responseObserver);
    }

    default void writeFile(WriteRequest request,
        io.grpc.stub.StreamObserver<CodeResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getWriteFileMethod(), responseObserver);
    }

    default void readFile(ReadRequest request,
        io.grpc.stub.StreamObserver<ReadResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getReadFileMethod(), responseObserver);
    }

    default void deleteFileOrDir(FileRequest request,
        io.grpc.stub.StreamObserver<DeleteResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getDeleteFileOrDirMethod(), responseObserver);
    }

    /**
     * For the streaming listFiles, the same helper ends the stream with UNIMPLEMENTED before any
     * ListFilesResponse is sent.
     */
    default void listFiles(ListFilesRequest request,
        io.grpc.stub.StreamObserver<ListFilesResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getListFilesMethod(), responseObserver);
    }

    default void closeFile(FileRequest request,
        io.grpc.stub.StreamObserver<CodeResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getCloseFileMethod(), responseObserver);
    }

    /**
     * closeSession and getSessionTapeList both receive a BksetInfoRequest and reply with a
     * CodeResponse; which one runs depends only on the full method name the client called.
     */
    default void closeSession(BksetInfoRequest request,
        io.grpc.stub.StreamObserver<CodeResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getCloseSessionMethod(), responseObserver);
    }

    default void getSessionTapeList(BksetInfoRequest request,
        io.grpc.stub.StreamObserver<CodeResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetSessionTapeListMethod(), responseObserver);
    }

    default void listBucket(ListBucketRequest request,
        io.grpc.stub.StreamObserver<ListBucketResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getListBucketMethod(), responseObserver);
    }

    default void copyFile(CopyFileRequest request,
        io.grpc.stub.StreamObserver<CodeResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getCopyFileMethod(), responseObserver);
    }

    default void renameFile(RenameFileRequest request,
        io.grpc.stub.StreamObserver<CodeResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getRenameFileMethod(), responseObserver);
    }

    default void getFileAttr(FileRequest request,
        io.grpc.stub.StreamObserver<FileAttrResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetFileAttrMethod(), responseObserver);
    }

    default void setFileAttr(FileAttrRequest request,
        io.grpc.stub.StreamObserver<CodeResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getSetFileAttrMethod(), responseObserver);
    }

    /**
     * The Java name is fileExists, but bindService registers it under the descriptor whose full
     * name ends in FileExists.
     */
    default void fileExists(FileExistRequest request,
        io.grpc.stub.StreamObserver<FileExistResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getFileExistsMethod(), responseObserver);
    }

    default void dirExists(DirExistRequest request,
        io.grpc.stub.StreamObserver<DirExistResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getDirExistsMethod(), responseObserver);
    }
  }

  /**
   * Base class for the server implementation of the service CDataRW.
   */
  public static abstract class CDataRWImplBase
      implements io.grpc.BindableService, AsyncService {

    /**
     * Final, so subclasses cannot bypass the static bindService. A server registers an instance,
     * for example through ServerBuilder.addService, and this returns the definition that routes
     * every call to the subclass's overrides.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return CDataRWGrpc.bindService(this);
    }
  }

  /**
   * A stub to allow clients to do asynchronous rpc calls to service CDataRW.
   */
  public static final class CDataRWStub
      extends io.grpc.stub.AbstractAsyncStub<CDataRWStub> {
    /**
     * Private: instances come from CDataRWGrpc.newStub, or from build() when options change.
     */
    private CDataRWStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Called by AbstractStub's with* methods to produce a copy with new call options; returning a
     * CDataRWStub keeps those copies typed as this stub.
     */
    @java.lang.Override
    protected CDataRWStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new CDataRWStub(channel, callOptions);
    }

    /**
     * Starts the call and returns at once. The observer then receives one InitResponse followed by
     * onCompleted, or onError with the failing status.
     */
    public void init(InitRequest request,
        io.grpc.stub.StreamObserver<InitResponse> responseObserver) {
      // A fresh ClientCall is made for each invocation from the shared descriptor and this stub's
      // current options, so the call uses the options of the stub it was made on.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getInitMethod(), getCallOptions()), request, responseObserver);
    }

    public void openSession(OpenSessionRequest request,
        io.grpc.stub.StreamObserver<CodeResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getOpenSessionMethod(), getCallOptions()), request, responseObserver);
    }

    public void openFile(OpenRequest request,
        io.grpc.stub.StreamObserver<CodeResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getOpenFileMethod(), getCallOptions()), request, responseObserver);
    }

    public void writeFile(WriteRequest request,
        io.grpc.stub.StreamObserver<CodeResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getWriteFileMethod(), getCallOptions()), request, responseObserver);
    }

    public void readFile(ReadRequest request,
        io.grpc.stub.StreamObserver<ReadResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getReadFileMethod(), getCallOptions()), request, responseObserver);
    }

    public void deleteFileOrDir(FileRequest request,
        io.grpc.stub.StreamObserver<DeleteResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getDeleteFileOrDirMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Server-streaming: the request is sent once, and the observer gets onNext for each
     * ListFilesResponse, then onCompleted or onError.
     */
    public void listFiles(ListFilesRequest request,
        io.grpc.stub.StreamObserver<ListFilesResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncServerStreamingCall(
          getChannel().newCall(getListFilesMethod(), getCallOptions()), request, responseObserver);
    }

    public void closeFile(FileRequest request,
        io.grpc.stub.StreamObserver<CodeResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getCloseFileMethod(), getCallOptions()), request, responseObserver);
    }

    public void closeSession(BksetInfoRequest request,
        io.grpc.stub.StreamObserver<CodeResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getCloseSessionMethod(), getCallOptions()), request, responseObserver);
    }

    public void getSessionTapeList(BksetInfoRequest request,
        io.grpc.stub.StreamObserver<CodeResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetSessionTapeListMethod(), getCallOptions()), request, responseObserver);
    }

    public void listBucket(ListBucketRequest request,
        io.grpc.stub.StreamObserver<ListBucketResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getListBucketMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Same async unary shape as init, with a CopyFileRequest and a CodeResponse.
     */
    public void copyFile(CopyFileRequest request,
        io.grpc.stub.StreamObserver<CodeResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getCopyFileMethod(), getCallOptions()), request, responseObserver);
    }

    public void renameFile(RenameFileRequest request,
        io.grpc.stub.StreamObserver<CodeResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getRenameFileMethod(), getCallOptions()), request, responseObserver);
    }

    public void getFileAttr(FileRequest request,
        io.grpc.stub.StreamObserver<FileAttrResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetFileAttrMethod(), getCallOptions()), request, responseObserver);
    }

    public void setFileAttr(FileAttrRequest request,
        io.grpc.stub.StreamObserver<CodeResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getSetFileAttrMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Invokes the call whose wire name is "i2.CDataRW/FileExists".
     */
    public void fileExists(FileExistRequest request,
        io.grpc.stub.StreamObserver<FileExistResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getFileExistsMethod(), getCallOptions()), request, responseObserver);
    }

    public void dirExists(DirExistRequest request,
        io.grpc.stub.StreamObserver<DirExistResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getDirExistsMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * A stub to allow clients to do synchronous rpc calls to service CDataRW.
   */
  public static final class CDataRWBlockingStub
      extends io.grpc.stub.AbstractBlockingStub<CDataRWBlockingStub> {
    /**
     * Private; created by newBlockingStub or by build().
     */
    private CDataRWBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Lets with* methods on the blocking stub return another blocking stub that carries the
     * changed options.
     */
    @java.lang.Override
    protected CDataRWBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new CDataRWBlockingStub(channel, callOptions);
    }

    /**
     * Blocks until the server answers; a non-OK status is thrown as a StatusRuntimeException, so
     * the method does not return null to signal failure.
     */
    public InitResponse init(InitRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getInitMethod(), getCallOptions(), request);
    }

    public CodeResponse openSession(OpenSessionRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getOpenSessionMethod(), getCallOptions(), request);
    }

    public CodeResponse openFile(OpenRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getOpenFileMethod(), getCallOptions(), request);
    }

    public CodeResponse writeFile(WriteRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getWriteFileMethod(), getCallOptions(), request);
    }

    public ReadResponse readFile(ReadRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getReadFileMethod(), getCallOptions(), request);
    }

    public DeleteResponse deleteFileOrDir(FileRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getDeleteFileOrDirMethod(), getCallOptions(), request);
    }

    /**
     * Returns an iterator over the streamed replies. hasNext and next block until the next message
     * arrives, and a failing status is thrown from the iterator, not from this method.
     */
    public java.util.Iterator<ListFilesResponse> listFiles(
        ListFilesRequest request) {
      return io.grpc.stub.ClientCalls.blockingServerStreamingCall(
          getChannel(), getListFilesMethod(), getCallOptions(), request);
    }

    public CodeResponse closeFile(FileRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getCloseFileMethod(), getCallOptions(), request);
    }

    /**
     * Blocking form of closeSession; the same BksetInfoRequest shape sent to getSessionTapeList
     * would run a different server method.
     */
    public CodeResponse closeSession(BksetInfoRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getCloseSessionMethod(), getCallOptions(), request);
    }

    public CodeResponse getSessionTapeList(BksetInfoRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetSessionTapeListMethod(), getCallOptions(), request);
    }

    public ListBucketResponse listBucket(ListBucketRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getListBucketMethod(), getCallOptions(), request);
    }

    public CodeResponse copyFile(CopyFileRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getCopyFileMethod(), getCallOptions(), request);
    }

    public CodeResponse renameFile(RenameFileRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getRenameFileMethod(), getCallOptions(), request);
    }

    public FileAttrResponse getFileAttr(FileRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetFileAttrMethod(), getCallOptions(), request);
    }

    public CodeResponse setFileAttr(FileAttrRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getSetFileAttrMethod(), getCallOptions(), request);
    }

    /**
     * Blocking form of the FileExists call; the answer arrives as a FileExistResponse.
     */
    public FileExistResponse fileExists(FileExistRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getFileExistsMethod(), getCallOptions(), request);
    }

    public DirExistResponse dirExists(DirExistRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getDirExistsMethod(), getCallOptions(), request);
    }
  }

  /**
   * A stub to allow clients to do ListenableFuture-style rpc calls to service CDataRW.
   */
  public static final class CDataRWFutureStub
      extends io.grpc.stub.AbstractFutureStub<CDataRWFutureStub> {
    /**
     * Private; created by newFutureStub or by build().
     */
    private CDataRWFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected CDataRWFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new CDataRWFutureStub(channel, callOptions);
    }

    /**
     * Returns a ListenableFuture at once. It completes with the InitResponse, or fails with a
     * StatusRuntimeException carrying the call's status.
     */
    public com.google.common.util.concurrent.ListenableFuture<InitResponse> init(
        InitRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getInitMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<CodeResponse> openSession(
        OpenSessionRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getOpenSessionMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<CodeResponse> openFile(
        OpenRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getOpenFileMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<CodeResponse> writeFile(
        WriteRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getWriteFileMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<ReadResponse> readFile(
        ReadRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getReadFileMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<DeleteResponse> deleteFileOrDir(
        FileRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getDeleteFileOrDirMethod(), getCallOptions()), request);
    }

    /**
     * The future stub goes straight from deleteFileOrDir to closeFile: listFiles streams replies
     * and cannot be expressed as a single future.
     */
    public com.google.common.util.concurrent.ListenableFuture<CodeResponse> closeFile(
        FileRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getCloseFileMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<CodeResponse> closeSession(
        BksetInfoRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getCloseSessionMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<CodeResponse> getSessionTapeList(
        BksetInfoRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetSessionTapeListMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<ListBucketResponse> listBucket(
        ListBucketRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getListBucketMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<CodeResponse> copyFile(
        CopyFileRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getCopyFileMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<CodeResponse> renameFile(
        RenameFileRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getRenameFileMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<FileAttrResponse> getFileAttr(
        FileRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetFileAttrMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<CodeResponse> setFileAttr(
        FileAttrRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getSetFileAttrMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<FileExistResponse> fileExists(
        FileExistRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getFileExistsMethod(), getCallOptions()), request);
    }

    /**
     * Last future call; as with the others, cancelling the returned future cancels the underlying
     * call.
     */
    public com.google.common.util.concurrent.ListenableFuture<DirExistResponse> dirExists(
        DirExistRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getDirExistsMethod(), getCallOptions()), request);
    }
  }

  /**
   * Ids that route a bound handler to its AsyncService method in MethodHandlers.invoke. They are
   * local indexes in declaration order, not protobuf numbers, and each must be unique and match
   * one case label: METHODID_INIT = 0 selects serviceImpl.init.
   */
  private static final int METHODID_INIT = 0;
  private static final int METHODID_OPEN_SESSION = 1;
  private static final int METHODID_OPEN_FILE = 2;
  private static final int METHODID_WRITE_FILE = 3;
  private static final int METHODID_READ_FILE = 4;
  private static final int METHODID_DELETE_FILE_OR_DIR = 5;
  /**
   * Id 6 is the streaming listFiles. bindService pairs it with asyncServerStreamingCall, while the
   * switch forwards it like the unary ids.
   */
  private static final int METHODID_LIST_FILES = 6;
  private static final int METHODID_CLOSE_FILE = 7;
  private static final int METHODID_CLOSE_SESSION = 8;
  private static final int METHODID_GET_SESSION_TAPE_LIST = 9;
  private static final int METHODID_LIST_BUCKET = 10;
  private static final int METHODID_COPY_FILE = 11;
  private static final int METHODID_RENAME_FILE = 12;
  private static final int METHODID_GET_FILE_ATTR = 13;
  private static final int METHODID_SET_FILE_ATTR = 14;
  private static final int METHODID_FILE_EXISTS = 15;
  /**
   * Highest id, 16: seventeen ids for seventeen calls, each used once in the switch and once in
   * bindService.
   */
  private static final int METHODID_DIR_EXISTS = 16;

  /**
   * One adapter class serves every call. It implements all four server handler shapes, and the
   * methodId chosen at construction decides which AsyncService method a request reaches.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * The service implementation passed to bindService; shared by all seventeen handler instances
     * created in one bindService call.
     */
    private final AsyncService serviceImpl;
    /**
     * Fixed for each handler; selects the switch branch in invoke.
     */
    private final int methodId;

    /**
     * Stores the implementation and id without checking them, so an unknown id fails only later,
     * inside invoke.
     */
    MethodHandlers(AsyncService serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // Entry point for unary and server-streaming calls: the library passes the parsed request
      // and a response observer, and the switch casts both to this id's concrete types. The casts
      // hold because bindService pairs each id with the descriptor whose marshallers produce
      // exactly those types; pairing an id with another descriptor would fail here with a
      // ClassCastException.
      switch (methodId) {
        case METHODID_INIT:
          serviceImpl.init((InitRequest) request,
              (io.grpc.stub.StreamObserver<InitResponse>) responseObserver);
          break;
        case METHODID_OPEN_SESSION:
          serviceImpl.openSession((OpenSessionRequest) request,
              (io.grpc.stub.StreamObserver<CodeResponse>) responseObserver);
          break;
        case METHODID_OPEN_FILE:
          serviceImpl.openFile((OpenRequest) request,
              (io.grpc.stub.StreamObserver<CodeResponse>) responseObserver);
          break;
        case METHODID_WRITE_FILE:
          serviceImpl.writeFile((WriteRequest) request,
              (io.grpc.stub.StreamObserver<CodeResponse>) responseObserver);
          break;
        case METHODID_READ_FILE:
          serviceImpl.readFile((ReadRequest) request,
              (io.grpc.stub.StreamObserver<ReadResponse>) responseObserver);
          break;
        case METHODID_DELETE_FILE_OR_DIR:
          serviceImpl.deleteFileOrDir((FileRequest) request,
              (io.grpc.stub.StreamObserver<DeleteResponse>) responseObserver);
          break;
        // The observer may receive many onNext calls for listFiles; the handler passes it to the
        // implementation unchanged.
        case METHODID_LIST_FILES:
          serviceImpl.listFiles((ListFilesRequest) request,
              (io.grpc.stub.StreamObserver<ListFilesResponse>) responseObserver);
          break;
        case METHODID_CLOSE_FILE:
          serviceImpl.closeFile((FileRequest) request,
              (io.grpc.stub.StreamObserver<CodeResponse>) responseObserver);
          break;
        case METHODID_CLOSE_SESSION:
          serviceImpl.closeSession((BksetInfoRequest) request,
              (io.grpc.stub.StreamObserver<CodeResponse>) responseObserver);
          break;
        case METHODID_GET_SESSION_TAPE_LIST:
          serviceImpl.getSessionTapeList((BksetInfoRequest) request,
              (io.grpc.stub.StreamObserver<CodeResponse>) responseObserver);
          break;
        case METHODID_LIST_BUCKET:
          serviceImpl.listBucket((ListBucketRequest) request,
              (io.grpc.stub.StreamObserver<ListBucketResponse>) responseObserver);
          break;
        case METHODID_COPY_FILE:
          serviceImpl.copyFile((CopyFileRequest) request,
              (io.grpc.stub.StreamObserver<CodeResponse>) responseObserver);
          break;
        case METHODID_RENAME_FILE:
          serviceImpl.renameFile((RenameFileRequest) request,
              (io.grpc.stub.StreamObserver<CodeResponse>) responseObserver);
          break;
        case METHODID_GET_FILE_ATTR:
          serviceImpl.getFileAttr((FileRequest) request,
              (io.grpc.stub.StreamObserver<FileAttrResponse>) responseObserver);
          break;
        case METHODID_SET_FILE_ATTR:
          serviceImpl.setFileAttr((FileAttrRequest) request,
              (io.grpc.stub.StreamObserver<CodeResponse>) responseObserver);
          break;
        case METHODID_FILE_EXISTS:
          serviceImpl.fileExists((FileExistRequest) request,
              (io.grpc.stub.StreamObserver<FileExistResponse>) responseObserver);
          break;
        case METHODID_DIR_EXISTS:
          serviceImpl.dirExists((DirExistRequest) request,
              (io.grpc.stub.StreamObserver<DirExistResponse>) responseObserver);
          break;
        // Reached only for an id no case covers, and bindService never constructs such an id.
        default:
          throw new AssertionError();
      }
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // Entry point for client-streaming and bidirectional calls, returning the observer for
      // client messages. The service declares no such call, so the switch has only a default and
      // any id throws AssertionError; bindService registers no handler of these shapes.
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Builds the server definition from any AsyncService, not only CDataRWImplBase subclasses. Each
   * addMethod pairs the cached descriptor with a handler for that call, using
   * asyncServerStreamingCall for listFiles and asyncUnaryCall for all the others.
   */
  public static final io.grpc.ServerServiceDefinition bindService(AsyncService service) {
    // The builder is seeded with getServiceDescriptor(), and build() checks that each of its
    // methods has exactly one bound handler and that the bound descriptor is the very same
    // instance. The cached getters guarantee that, so adding a call means updating its getter, the
    // descriptor list and this chain together.
    return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
        .addMethod(
          getInitMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              InitRequest,
              InitResponse>(
                service, METHODID_INIT)))
        .addMethod(
          getOpenSessionMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              OpenSessionRequest,
              CodeResponse>(
                service, METHODID_OPEN_SESSION)))
        .addMethod(
          getOpenFileMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              OpenRequest,
              CodeResponse>(
                service, METHODID_OPEN_FILE)))
        .addMethod(
          getWriteFileMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              WriteRequest,
              CodeResponse>(
                service, METHODID_WRITE_FILE)))
        .addMethod(
          getReadFileMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              ReadRequest,
              ReadResponse>(
                service, METHODID_READ_FILE)))
        .addMethod(
          getDeleteFileOrDirMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              FileRequest,
              DeleteResponse>(
                service, METHODID_DELETE_FILE_OR_DIR)))
        .addMethod(
          getListFilesMethod(),
          io.grpc.stub.ServerCalls.asyncServerStreamingCall(
            new MethodHandlers<
              ListFilesRequest,
              ListFilesResponse>(
                service, METHODID_LIST_FILES)))
        .addMethod(
          getCloseFileMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              FileRequest,
              CodeResponse>(
                service, METHODID_CLOSE_FILE)))
        .addMethod(
          getCloseSessionMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              BksetInfoRequest,
              CodeResponse>(
                service, METHODID_CLOSE_SESSION)))
        .addMethod(
          getGetSessionTapeListMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              BksetInfoRequest,
              CodeResponse>(
                service, METHODID_GET_SESSION_TAPE_LIST)))
        .addMethod(
          getListBucketMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              ListBucketRequest,
              ListBucketResponse>(
                service, METHODID_LIST_BUCKET)))
        .addMethod(
          getCopyFileMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              CopyFileRequest,
              CodeResponse>(
                service, METHODID_COPY_FILE)))
        .addMethod(
          getRenameFileMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              RenameFileRequest,
              CodeResponse>(
                service, METHODID_RENAME_FILE)))
        .addMethod(
          getGetFileAttrMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              FileRequest,
              FileAttrResponse>(
                service, METHODID_GET_FILE_ATTR)))
        .addMethod(
          getSetFileAttrMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              FileAttrRequest,
              CodeResponse>(
                service, METHODID_SET_FILE_ATTR)))
        .addMethod(
          getFileExistsMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              FileExistRequest,
              FileExistResponse>(
                service, METHODID_FILE_EXISTS)))
        .addMethod(
          getDirExistsMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              DirExistRequest,
              DirExistResponse>(
                service, METHODID_DIR_EXISTS)))
        .build();
  }

  /**
   * Common base for the schema suppliers: links the gRPC descriptors to the protobuf file
   * descriptor held by CDataRWProto, which reflection-style tooling can read.
   */
  private static abstract class CDataRWBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    CDataRWBaseDescriptorSupplier() {}

    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      // Delegates to CDataRWProto, so the supplier keeps no state of its own.
      return CDataRWProto.getDescriptor();
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      // Looks up the service by its short name "CDataRW" within the proto file, not the full
      // "i2.CDataRW"; protobuf's findServiceByName returns null if the file declares no such
      // service.
      return getFileDescriptor().findServiceByName("CDataRW");
    }
  }

  /**
   * Supplier attached to the whole ServiceDescriptor built below; it adds nothing to the base.
   */
  private static final class CDataRWFileDescriptorSupplier
      extends CDataRWBaseDescriptorSupplier {
    CDataRWFileDescriptorSupplier() {}
  }

  /**
   * Per-call supplier: each descriptor getter passes its call name, such as "readFile", so tooling
   * can reach the matching protobuf method.
   */
  private static final class CDataRWMethodDescriptorSupplier
      extends CDataRWBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    /**
     * Short method name exactly as declared in the service, case included, e.g. "FileExists".
     */
    private final String methodName;

    CDataRWMethodDescriptorSupplier(String methodName) {
      this.methodName = methodName;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      // Resolved on every call, not cached; yields null if the CDataRW service has no method of
      // that name.
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * Cached whole-service descriptor, null until getServiceDescriptor first runs; written once
   * under the class lock.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    // Same double-checked pattern as the method getters, with the volatile field read into result.
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (CDataRWGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          // Lists all seventeen method descriptors through their getters, which may build them
          // now. That happens under the class lock, which those getters also take, and reentrancy
          // prevents a deadlock. The ServiceDescriptor builder rejects a full name whose service
          // part differs from "i2.CDataRW" and any repeated name.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new CDataRWFileDescriptorSupplier())
              .addMethod(getInitMethod())
              .addMethod(getOpenSessionMethod())
              .addMethod(getOpenFileMethod())
              .addMethod(getWriteFileMethod())
              .addMethod(getReadFileMethod())
              .addMethod(getDeleteFileOrDirMethod())
              .addMethod(getListFilesMethod())
              .addMethod(getCloseFileMethod())
              .addMethod(getCloseSessionMethod())
              .addMethod(getGetSessionTapeListMethod())
              .addMethod(getListBucketMethod())
              .addMethod(getCopyFileMethod())
              .addMethod(getRenameFileMethod())
              .addMethod(getGetFileAttrMethod())
              .addMethod(getSetFileAttrMethod())
              .addMethod(getFileExistsMethod())
              .addMethod(getDirExistsMethod())
              .build();
        }
      }
    }
    // Returns the single cached instance; bindService seeds each server definition with it.
    return result;
  }
}
