/*
 * Holds the location of the port configuration file, the property keys read from it, a default
 * port for each key, and offsets from basic_port; PortUtil.getPortByProperty combines a key, its
 * default and an offset.
 */
package com.i2.util;

public interface PortConstant {
    /**
     * Absolute directory PortUtil checks first; it falls back to conf/ under the install path only
     * when the file is missing here.
     */
    String PORT_CONF_DIR = "/usr/drbksoft/drnode/etc/";
    String PORT_CONF_NAME = "drport.conf";
    // property keys
    String BASIC_PORT_PROPERTY = "basic_port";
    /**
     * Each key pairs by prefix with a _DEFAULT below, e.g. rpc_port with 26301.
     */
    String RPC_PORT_PROPERTY = "rpc_port";
    String NASSYNC_PORT_PROPERTY = "nassync_port";
    String BACKCTL_PORT_PROPERTY = "backctl_port";
    String HAHEARTBEAT_PORT_PROPERTY = "haheartbeat_port";
    String HAARBIT_PORT_PROPERTY = "haarbit_port";
    String HACLUSTER_PORT_PROPERTY = "hacluster_port";
    String BACKFRAM_PORT_PROPERTY = "backfram_port";
    String METASVC_PORT_PROPERTY = "metasvc_port";
    String RCV_PORT_PROPERTY = "rcv_port";
    String MIR_PORT_PROPERTY = "mir_port";
    String REP_PORT_PROPERTY = "rep_port";
    String ORASBT_PORT_PROPERTY = "orasbt_port";
    String NASCTL_PORT_PROPERTY = "nasctl_port";
    String REMOTEREP_PORT_PROPERTY = "remoterep_port";
    String DCCSVR_PORT_PROPERTY = "dccsvr_port";
    String RECOVERSVR_PORT_PROPERTY = "recoversvr_port";
    String TAPEREG_PORT_PROPERTY = "tapereg_port";
    String TAPEGRPC_PORT_PROPERTY = "tapegrpc_port";
    String DEDUPE_INTERFACE_PORT_PROPERTY = "dedupe_interface_port";
    String ZFSSTORGE_PORT_PROPERTY = "zfsstorge_port";
    String JSONRPC_PORT_PROPERTY = "jsonrpc_port";
    String OSSGRPC_PORT_PROPERTY = "ossgrpc_port";
    String VPMGR_PORT_PROPERTY = "vpmgr_port";
    String SCHEDRPC_PORT_PROPERTY = "schedrpc_port";
    String SCHEDDATA_PORT_PROPERTY = "scheddata_port";
    String ETCD_PORT_PROPERTY = "etcd_port";
    String ETCD_PEER_PORT_PROPERTY = "etcd_peer_port";
    String CC_WEB_HTTPS_PORT_PROPERTY = "cc_web_https_port";
    // default values
    int BASIC_PORT_DEFAULT = 26300;
    /**
     * Defaults up to ETCD_PEER sit at 26300 plus a small number, with gaps; CC_WEB_HTTPS is the
     * one outside that block.
     */
    int RPC_PORT_DEFAULT = 26301;
    int NASSYNC_PORT_DEFAULT = 26302;
    int BACKCTL_PORT_DEFAULT = 26303;
    int HAHEARTBEAT_PORT_DEFAULT = 26305;
    int HAARBIT_PORT_DEFAULT = 26306;
    int HACLUSTER_PORT_DEFAULT = 26307;
    int BACKFRAM_PORT_DEFAULT = 26309;
    int METASVC_PORT_DEFAULT = 26310;
    int RCV_PORT_DEFAULT = 26311;
    int MIR_PORT_DEFAULT = 26312;
    int REP_PORT_DEFAULT = 26313;
    int ORASBT_PORT_DEFAULT = 26314;
    int NASCTL_PORT_DEFAULT = 26315;
    int REMOTEREP_PORT_DEFAULT = 26316;
    int DCCSVR_PORT_DEFAULT = 26318;
    int RECOVERSVR_PORT_DEFAULT = 26320;
    int TAPEREG_PORT_DEFAULT = 26321;
    int TAPEGRPC_PORT_DEFAULT = 26322;
    int DEDUPE_INTERFACE_PORT_DEFAULT = 26324;
    int ZFSSTORGE_PORT_DEFAULT = 26325;
    int JSONRPC_PORT_DEFAULT = 26326;
    int OSSGRPC_PORT_DEFAULT = 26327;
    int VPMGR_PORT_DEFAULT = 26328;
    int SCHEDRPC_PORT_DEFAULT = 26350;
    int SCHEDDATA_PORT_DEFAULT = 26351;
    int ETCD_PORT_DEFAULT = 26352;
    int ETCD_PEER_PORT_DEFAULT = 26353;
    int CC_WEB_HTTPS_PORT_DEFAULT = 58086;
    // offset
    int JSONRPC_PORT_OFFSET = 26;
    /**
     * The offsets match those defaults' distance from 26300 (26326, 26327). Passing one to
     * getPortByProperty moves that port with basic_port when its own key is absent, so
     * basic_port=30000 gives 30026 and 30027.
     */
    int OSSGRPC_PORT_OFFSET = 27;
}
