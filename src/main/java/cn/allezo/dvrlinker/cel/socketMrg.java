/*
 * Runs one background thread that pulls a framed H.264 stream from the device over TCP and hands
 * each complete frame to a registered H264DataListener. In mode 0 it first asks the device through
 * AVAPIs to start streaming and recording; in other modes it connects directly. After connecting,
 * it sends an 8-byte greeting and then loops, reading a 32-byte header whose bytes 4 to 7 give the
 * payload length, followed by that many payload bytes. startStream starts the thread, and
 * stopStream interrupts it and closes the socket, which is what ends a blocked read. The listener
 * is called on this thread.
 */
package cn.allezo.dvrlinker.cel;

import cn.allezo.dvrlinker.cel.activity.LiveActivity;
import cn.allezo.dvrlinker.cel.basemodel.utils.AppManager;
import cn.allezo.dvrlinker.device.tool.AVAPIs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

public class socketMrg extends Thread{

    /**
     * 0 sends the start-stream and start-record commands before connecting; BackPlayActivity uses
     * 1.
     */
    private int streamMode;

    private String ip;
    private int port;
    /**
     * volatile because run assigns it on this thread while stopStream reads and closes it from
     * another thread.
     */
    private volatile Socket mSocket;
    private H264DataListener mh264DataListener;
    /**
     * Last recording state seen in a header; it is passed along with every frame.
     */
    private boolean isRecord;

    public socketMrg(String ip,int port,int mode){
        this.ip = ip;
        this.port = port;
        streamMode = mode;
    }

    @Override
    public void run() {
        super.run();
        try {
            //start stream
            if(streamMode == 0) {
                AVAPIs.getInstance().avSendIOCtrl(0, AVAPIs.STREAMOUT_ENABEL, "1", 0);//启动视频流
                // Waits 100 ms before reading the reply, which is not checked.
                Thread.sleep(100);
                AVAPIs.getInstance().avRecvIOCtrl(0, AVAPIs.STREAMOUT_ENABEL);
                AVAPIs.getInstance().avSendIOCtrl(0, AVAPIs.RECORD_START, "1", 0);//启动录像
                AVAPIs.getInstance().avRecvIOCtrl(0, AVAPIs.RECORD_START);
            }
            if(mSocket == null) {
                mSocket = new Socket(ip, port);
                // stopStream may have come before the socket was there to close.
                if (isInterrupted()) {
                    mSocket.close();
                    return;
                }
                mSocket.setReceiveBufferSize(32768);
                mSocket.setTcpNoDelay(true);
                //初始化 socket 格式：SZBZ 0 0 0 0
                OutputStream dataOutputStream = mSocket.getOutputStream();
                dataOutputStream.write('S');
                dataOutputStream.write('Z');
                dataOutputStream.write('B');
                dataOutputStream.write('Z');
                dataOutputStream.write(0);
                dataOutputStream.write(0);
                dataOutputStream.write(0);
                dataOutputStream.write(0);
                dataOutputStream.flush();
                //读取视频流
                DataInputStream dataInputStream = new DataInputStream(mSocket.getInputStream());
                byte head[] = new byte[32];
                int lenFrame, val = 0;
                int val_video = 0;
                while (true) {
                    // Reads into head at offset val, so a header split across several reads is
                    // assembled piece by piece; val goes back to 0 once all 32 bytes are in.
                    int len = dataInputStream.read(head, val, 32 - val);
                    if (len == -1) {
                        return;
                    }
                    val += len;
                    if (val == 32) {
                        val = 0;
                    } else if (!isInterrupted()) {
                        continue;
                    }
                    // Little-endian length from header bytes 4 to 7; a negative value ends the
                    // thread through the catch block.
                    lenFrame = ByteToInt(head, 4);//总长度

                    // byte 27 of the header marks the recording state: 'o' recording, 'c' not recording
                    String state = Character.toString((char) (head[27] & 0xFF));

                    if(state.equals("o")){
                        isRecord = true;
                    }else if(state.equals("c")){
                        isRecord = false;
                    }
                    if (lenFrame < 0) {
                        throw new IOException("Invalid frame length: " + lenFrame);
                    }
                    // Starts at no more than 32768 bytes and doubles only when full and still
                    // short of lenFrame, capped at lenFrame: a 100000-byte frame grows 32768,
                    // 65536, 100000. The long arithmetic keeps the doubling from overflowing int.
                    byte[] contentBuf = new byte[Math.min(lenFrame, 32768)];//去除图帧长度 2048
                    int lenVideo = 0;
                    while (true) {
                        if (val_video == contentBuf.length && contentBuf.length < lenFrame) {
                            contentBuf = Arrays.copyOf(contentBuf, (int) Math.min((long) lenFrame, contentBuf.length * 2L));
                        }
                        lenVideo = dataInputStream.read(contentBuf, val_video, contentBuf.length - val_video);
                        if (lenVideo == -1) {
                            return;
                        }
                        val_video += lenVideo;
                        if (val_video == lenFrame) {
                            // Payloads of exactly 2048 bytes are read in full but not delivered.
                            if (lenFrame != 2048) {
                                if (mh264DataListener != null) {
                                    // contentBuf is exactly lenFrame long here. head is the live
                                    // header array and is overwritten by the next read.
                                    mh264DataListener.h264Data(contentBuf, contentBuf.length,isRecord,head);
                                }
                            }
                            val_video = 0;
                        } else if (!isInterrupted()) {
                            continue;
                        }
                        // After a complete frame, an interrupt set by stopStream ends the thread;
                        // otherwise control goes back to read the next header.
                        if (isInterrupted()) {
                            return;
                        }
                        break;//read完毕
                    }
                }

            }
        }catch (Exception e){
            e.printStackTrace();
            // Closing the socket from stopStream makes a blocked read throw with "Socket closed";
            // any other failure also finishes LiveActivity through AppManager.
            if(!e.toString().contains("Socket closed")){
                AppManager.instance.finishActivity(LiveActivity.class);
            }
        }
    }

    public void startStream() throws IOException {
        // A Thread can be started only once, so each socketMrg serves a single session.
        if(mSocket == null){
            start();
        }
    }

    public void stopStream()throws IOException{
        // An interrupt alone does not wake a blocking socket read; closing the socket does, and
        // the read then throws into run's catch.
        interrupt();
        if (mSocket != null){
            mSocket.shutdownInput();
            mSocket.shutdownOutput();
            mSocket.close();
            mSocket = null;
        }
    }


    private int ByteToInt(byte[] bb, int pos){
        // Little-endian int from bb[pos..pos+3], with each byte masked so sign extension is
        // dropped, e.g. {0x10,0x27,0,0} gives 10000.
        return  bb[pos]&0x000000ff |
                (bb[pos+1] << 8)&0x0000ff00 |
                (bb[pos+2] << 16)&0x00ff0000|
                (bb[pos+3] << 24)&0xff000000;
    }

    public interface H264DataListener{
        /**
         * Called from the stream thread with the payload, its length, the recording flag and the
         * 32-byte header.
         */
        void h264Data(byte[] data, int len, boolean isRecord, byte[] header);
    }

    public void setH264DataListener(H264DataListener h264DataListener){
        this.mh264DataListener = h264DataListener;
    }


}
