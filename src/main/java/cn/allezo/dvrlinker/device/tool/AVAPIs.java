/*
 * Wraps the native "MediaClient" library, which the constructor loads, and exposes its device,
 * video, audio, control and playback-buffer functions as Java methods. A shared instance comes
 * from getInstance. Add_Device records the device id that avInitialize, avDeInitialize,
 * avSendIOCtrl and avRecvIOCtrl later pass to the native side. Without it, the first two return -1
 * and make no native call. The static native methods only link once the library is loaded, so an
 * instance must exist before IOCTL_Initialize or any other native call is made.
 */
package cn.allezo.dvrlinker.device.tool;

public class AVAPIs {

    public static String DEVICE_ID = "Demo";
    /**
     * Public static int codes, each a distinct number; they are not final, so any code can
     * reassign them at run time.
     */
    public static int RECORD_START = 161;
    public static int RECORD_STOP = 162;
    public static int SNAPSHOT = 163;
    public static int SOUND_RECORD_START = 164;
    public static int SOUND_RECORD_STOP = 165;
    public static int POWER_ON = 166;
    public static int POWER_OFF = 167;
    public static int IR_CUT_ON = 168;
    public static int IR_CUT_OFF = 169;
    public static int GPS_ON = 170;
    public static int GPS_OFF = 171;
    public static int DATE_TIME_SET = 172;
    public static int SECONDE_STREAM_RES = 173;
    public static int CLOSEAMOUT_ENABEL = 175;
    public static int STREAMOUT_ENABEL = 160;
    /**
     * Lazily created shared instance, set only inside getInstance.
     */
    private static AVAPIs instance;
    private int devState = -1;
    public static int NET_GET_VIDEO_STREAM = 179;
    public static int NET_CLOSE_VIDEO_STREAM = 180;
    public static int NET_SET_DEV_VIDEO_TIME = 181;
    public static int NET_SET_DEV_OSD = 182;
    public static int NET_SET_DEV_G_SENSOR = 183;
    public static int NET_SET_DEV_VOLUME = 184;
    public static int NET_FORMAT_SDCARD = 185;
    public static int NET_RESET_DEFAULT = 186;
    public static int NET_POWER_FREQUENCY = 187;
    public static int NET_LOCK_FILE_SIZE = 188;
    public static int NET_RECODE_VOLUE = 190;
    public static int NET_WDR = 191;
    public static int DEVICE_STATUS_GET = 192;
    public static int GPS_INFO_GET = 193;
    public static int FILE_LIST = 194;
    public static int FILE_SIZE = 195;
    public static int PICTRUE_QUALITY = 196;
    public static int SET_VIDEO_RESOLUTION = 197;
    public static int SET_PRIMARY_STREAMOUT_BITRATE = 198;
    public static int SET_RECORD_TIME = 199;
    public static int GET_SNAPSHOT_FILE = 200;
    public static int GET_IP_ADDRESS = 201;
    public static int DELETE_FILE = 202;
    public static int NET_GET_DEV_PICLIST = 204;
    public static int NET_PIC_LIST = 205;
    public static int NET_CLOSE_DEVICE_SERVICE = 208;
    public static int NET_PLAYBACK_SEEK = 209;
    public static int NET_PLAYBACK_PAUSE = 210;
    public static int GSENSOR_VIDEO_FILE = 211;
    public static int NET_SENDCMD_STARTDEVSERVICE = 212;
    public static int NET_GET_RECORD_STATE = 213;
    public static int NET_SET_CAMERA_WIFI_PWD = 214;
    public static int NET_FILE_LIST_REFRESH = 215;
    public static int NET_LOCK_FIST_REFRESH = 216;
    public static int NET_PLAYBACK_FILE_CLOSE = 217;
    public static int NET_CVBS_CTRL = 218;
    public static int NET_SILENT_MODE = 144;
    public static int NET_WIFI_DEFAULT = 145;
    public static int NET_DATE_FORMAT = 146;
    public static int NET_REC_TIMEPLASE = 147;
    private String TAG = "AVAPIs";
    /**
     * Device id from the last Add_Device call; it starts empty, and each later Add_Device replaces
     * it.
     */
    private String deviceId = "";

    /**
     * Double-checked creation: the first null test skips the lock once the instance exists. The
     * second test, made under the class lock, stops a thread that waited on the lock from building
     * another instance after one was already made.
     */
    public static AVAPIs getInstance() {
        if (instance == null) {
            synchronized (AVAPIs.class) {
                if (instance == null) {
                    instance = new AVAPIs();
                }
            }
        }
        return instance;
    }

    public AVAPIs() {
        // Loading the library here is what binds every native method below. Because the
        // constructor is public, it can run more than once, and a repeated load of the same
        // library in the same class loader does nothing.
        System.loadLibrary("MediaClient");
    }

    /**
     * Static, yet it depends on the library loaded by the constructor, so getInstance must run
     * first or jniInit throws UnsatisfiedLinkError.
     */
    public static void IOCTL_Initialize() {
        jniInit();
    }

    public int IOCTL_DeInitialize() {
        return jniDeinit();
    }


    public String IOCTL_Get_Version() {
        return jniGetVersion();
    }

    public String searchLanDevice() {
        return jniSearchLanDevice();
    }

    /**
     * Stores the id before the native add, so later calls use it even if the add fails, since the
     * native return value is discarded here.
     */
    public void Add_Device(String deviceId) {
        this.deviceId = deviceId;
        jniAddDevice(deviceId, "admin", "admin");
    }

    public int Del_Device(String deviceId) {
        return jniDelDevice(deviceId);
    }

    public int GetDeviceState(String deviceId) {
        int mState = jniGetDeviceState(deviceId);
        return mState;
    }

    /**
     * The empty-id check means nothing starts until Add_Device has run. The call passes fixed
     * values to jniStartVideo rather than maxCount.
     */
    public int avInitialize(int maxCount) {
        if (!deviceId.equals(""))
            return jniStartVideo(deviceId, 18, 1);
        return -1;
    }

    public static void OnVideoCallback(byte[] data, int length, int channel, int frameNo, int frameType, int frameRate) {

    }

    public static void OnPlayAduio(byte[] data, int length) {

    }

    public String IOCTL_GET_DeviceIp() {
        // Reads the system property dvr.device.ip, falling back to a fixed default when unset; it
        // does not query the device or the native library.
        return System.getProperty("dvr.device.ip", "192.168.201.1");
    }

    /**
     * Mirrors avInitialize: with no device added it returns -1 without calling native code.
     */
    public int avDeInitialize() {
        if (!deviceId.equals(""))
            return jniStopVideo(deviceId, 1);
        else
            return -1;
    }

    public int avRecvFrameData(int av, byte[] byteBuf, int bufSize, byte[] infoBuf, int infoSize, long[] frameInfo) {
        // Only byteBuf and frameInfo reach the native side; the caller must size byteBuf for a
        // whole frame, and the native code fills frameInfo.
        return jniavRecvFrameData(byteBuf, frameInfo);
    }

    public int avRecvAudioData(int av, byte[] byteBuf, int bufSize, byte[] infoBuf, int infoSize, int[] infoSizes) {
        return jniavRecvAudioData(byteBuf);
    }

    public int avSendIOCtrl(int av, int w_type, String buf, int len) {
        // Sends to whatever device Add_Device last stored; with none added, the empty id is passed
        // as is.
        return jniSetIOCtrl(deviceId, w_type, buf, len);
    }

    public int avPlaybackBufferCreate(int dpb, int mpb) {
        // The playback-buffer methods forward straight to native calls and hold no Java state, so
        // create, put, get, reset and destroy ordering is left to the caller.
        return jniPlaybackBufferCreate(dpb, mpb);
    }

    public int avPlaybackBufferPut(byte[] data) {
        return jniPlaybackBufferPut(data);
    }

    public int avPlaybackBufferGet() {
        return jniPlaybackBufferGet();
    }

    public void avPlaybackBufferReset() {
        jniPlaybackBufferReset();
    }

    public void avPlaybackBufferDestroy() {
        jniPlaybackBufferDestroy();
    }

    public static void onBackPlayCallback(byte[] buffer, int bufferSize, byte[] userbuffer, int readSize) {


    }

    public String avRecvIOCtrl(int av, int w_type) {
        // Returns the native reply text for w_type from the stored device.
        return jniGetIOCtrl(deviceId, w_type);
    }


    private static native void jniInit();

    private static native int jniDeinit();

    private static native String jniGetVersion();

    private static native int jniAddDevice(String devId, String username, String pws);


    private native static int jniDelDevice(String deviceId);

    private native static int jniStartVideo(String deviceId, int channelCount, int frameRate);

    private native static int jniStopVideo(String deviceId, int channelCount);

    private native static String jniSearchLanDevice();

    private native static int jniGetDeviceState(String deviceId);

    private native static String jniGetIOCtrl(String deviceId, int iCmd);


    private native static String jniGetDeviceIPAddress();

    private native static int jniGetDeviceStatus(String deviceId, int iCmd, byte[] deviceName, int length);

    private native static int jniSetIOCtrl(String deviceId, int iCmd, String msg, int length);

    private native static int jniavRecvFrameData(byte[] bVideoBuffer, long[] frameInfo);

    private native static int jniavRecvAudioData(byte[] bAudioBuffer);

    private native static int jniPlaybackBufferCreate(int dev_psb, int med_pab);

    private native static int jniPlaybackBufferPut(byte[] bbuffer);

    private native static int jniPlaybackBufferGet();

    private native static void jniPlaybackBufferReset();

    private native static void jniPlaybackBufferDestroy();


}
