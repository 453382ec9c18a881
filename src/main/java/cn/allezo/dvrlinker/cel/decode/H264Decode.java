/*
 * Feeds H.264 data to an Android MediaCodec decoder that renders straight onto a Surface.
 * initVideoDecoder must run first to create and start the codec. startVideoDecode then queues one
 * chunk per call and drains every output buffer that is ready onto the surface. releaseVideoDecode
 * stops the codec and nulls it, so a later init builds a fresh one. All three methods share the
 * public mVideoCodec field.
 */
package cn.allezo.dvrlinker.cel.decode;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class H264Decode {
    public boolean prepare; //解码器是否初始化
    public MediaCodec mVideoCodec;
    /**
     * MediaCodec timeouts are in microseconds, so waiting for an input buffer can block for up to
     * 3 seconds.
     */
    private static final long TIMEOUTUS = 3000000;

    public void initVideoDecoder(Surface surface,int width, int height) throws IOException {
        // A second call while a codec exists is ignored, so the first call's surface, width and
        // height stay in force.
        if (mVideoCodec == null) {
            // 编码标准格式
            MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
            byte[] header_sps = new byte[]{};
            byte[] header_pps = new byte[]{};
            format.setByteBuffer("", ByteBuffer.wrap(header_sps));
            format.setByteBuffer("", ByteBuffer.wrap(header_pps));
            mVideoCodec = MediaCodec.createDecoderByType("video/avc");
            mVideoCodec.configure(format,surface, null, 0);
            mVideoCodec.start();
        } else {
            return;
        }
    }

    public void startVideoDecode(byte[] data, int length) {
        if (mVideoCodec == null) {
            return;
        }
        ByteBuffer[] inputBuffers = mVideoCodec.getInputBuffers();
        // A negative index means no input buffer came free within the timeout, and the chunk is
        // then dropped.
        int inputBufferIndex = mVideoCodec.dequeueInputBuffer(TIMEOUTUS);
        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
            // 清空buffer
            ((Buffer) inputBuffer).clear();
            // put需要解码的数据
            inputBuffer.put(data, 0, length);
            // 解码
            mVideoCodec.queueInputBuffer(inputBufferIndex, 0, length, 0, 0);
            // 调用dequeueOutputBuffer获取解码后buffer的index，
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // A zero timeout polls without blocking; any negative result, such as try-again-later
            // or a format change, ends the drain loop.
            int outputBufferIndex = mVideoCodec.dequeueOutputBuffer(bufferInfo, 0);
            while (outputBufferIndex >= 0) {
                //如果surface绑定了，则直接输入到surface渲染并释放
                mVideoCodec.releaseOutputBuffer(outputBufferIndex, true);
                outputBufferIndex = mVideoCodec.dequeueOutputBuffer(bufferInfo, 0);
            }
        }
    }

    //释放解码器
    public void releaseVideoDecode(){
        if (mVideoCodec != null) {
            // Nulling the field after release makes startVideoDecode return early and lets
            // initVideoDecoder create a new codec.
            mVideoCodec.flush();
            mVideoCodec.stop();
            mVideoCodec.release();
            mVideoCodec = null;
        }
    }
}
