/*
 * Builds a Standard MIDI File in memory and writes it to the app's external documents directory.
 * createMidiFile must be called first: it records the ticks per quarter note and queues the header
 * bytes into detaArrayList. Events added with setTempo, setProgramChange, addNoteOn or
 * addTrackData collect in TrackDataList until closeTrackData wraps them into one track chunk with
 * its byte length and end marker, appends it to detaArrayList and clears the list for the next
 * track. saveFile then writes every queued array in order. detaArrayList is never cleared, so
 * arrays accumulate for the life of the instance.
 */
package com.talvotra.chordchart;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class MidiFileWriter {

    /**
     * Holds one event's raw bytes, delta time included, already encoded.
     */
    protected class TrackData {
        protected byte[] data;
    }

    private byte[] HEADER_TAG = {0x4d,0x54,0x68,0x64};
    private byte[] HEADER_DATA_LEN = {0x00,0x00,0x00,0x06};
    private byte[] MIDI_FORMAT = {0x00,0x01};
    /**
     * Ticks per quarter note, set by createMidiFile and used by getNoteDeltaTime.
     */
    private int quarterNoteDeltaTime;

    private byte[] TRACK_TAG = {0x4d,0x54,0x72,0x6b};
    private byte[] TRACK_END = {0x00,(byte)0xff,0x2f,0x00};

    /**
     * Events of the track currently being built; emptied by closeTrackData.
     */
    private List<TrackData> TrackDataList = new ArrayList<>();

    /**
     * Every byte array of the file in write order: the header first, then each closed track chunk.
     */
    private List<byte[]> detaArrayList = new ArrayList<>();
    private Context context;

    public MidiFileWriter(Context contxt){
        context = contxt;
    }

    /**
     * num_tracks and deltaTime are written as two bytes each, high byte first, so only their low
     * 16 bits are kept; 480 becomes 0x01 0xE0. Always returns true.
     */
    public boolean createMidiFile(int num_tracks, int deltaTime) throws IOException{
        quarterNoteDeltaTime = deltaTime;
        detaArrayList.add(HEADER_TAG);
        detaArrayList.add(HEADER_DATA_LEN);
        detaArrayList.add(MIDI_FORMAT);

        detaArrayList.add(new byte[]{(byte)((num_tracks>>8)&0xff)});
        detaArrayList.add(new byte[]{(byte)(num_tracks&0xff)});
        detaArrayList.add(new byte[]{(byte)((deltaTime>>8)&0xff)});
        detaArrayList.add(new byte[]{(byte)(deltaTime&0xff)});

        return true;
    }

    public void setTempo(int tempo) {
        // Converts beats per minute into microseconds per quarter note, written as three bytes
        // high first; tempo 120 gives 500000, stored as 0x07 0xA1 0x20. A tempo of 0 throws
        // ArithmeticException.
        int microSec = (1 * 60000 * 1000) / tempo;
        TrackData trackData = new TrackData();
        trackData.data = new byte[7];
        trackData.data[0] = (byte)0;//delta time
        trackData.data[1] = (byte)(0xff &0xff);//metaevent
        trackData.data[2] = (byte)(0x51 &0xff);//Tempo
        trackData.data[3] = 3;
        trackData.data[4] = (byte)((microSec&0xff0000)>>16);
        trackData.data[5] = (byte)((microSec&0x00ff00)>>8);
        trackData.data[6] = (byte)(microSec&0xff);
        TrackDataList.add(trackData);
    }

    public void setProgramChange(byte channelNo, byte programNo) {
        TrackData trackData = new TrackData();
        trackData.data = new byte[3];
        trackData.data[0] = (byte)0;//delta time
        // channelNo is OR-ed into the low four bits of the status byte, so it must be in the range
        // 0–15.
        trackData.data[1] = (byte)(channelNo | 0xC0);//program
        trackData.data[2] = programNo;
        TrackDataList.add(trackData);
    }

    public void addTrackData(byte[] data) {
        // Empty arrays are dropped; the bytes are copied, so later changes to the caller's array
        // do not alter the queued event.
        if (data.length <= 0) return;

        TrackData trackData = new TrackData();
        trackData.data = new byte[data.length];
        for (int i = 0; i < data.length; i++)
            trackData.data[i] = data[i];
        TrackDataList.add(trackData);
    }

    public void addNoteOn(byte channel, int deltaTime, byte noteNo, byte velocity) {
        // The delta time is variable-length encoded and placed before the three-byte note-on
        // message.
        byte[] deltaTimeBytes = deltaTime(deltaTime);
        byte[] bytes = new byte[deltaTimeBytes.length+3];
        System.arraycopy(deltaTimeBytes, 0, bytes, 0, deltaTimeBytes.length);
        bytes[deltaTimeBytes.length+0] = (byte)(channel | 0x90);
        bytes[deltaTimeBytes.length+1] = noteNo;
        bytes[deltaTimeBytes.length+2] = velocity;
        addTrackData(bytes);
    }

    public void closeTrackData() {
        // Starts at 4 to count the end-of-track bytes appended after the events; the length
        // written covers the events and end marker but not the tag or the length field itself.
        int size = 4;
        for(int i=0; i < TrackDataList.size(); i++)
            size += TrackDataList.get(i).data.length ;

        detaArrayList.add(TRACK_TAG);
        detaArrayList.add(new byte[]{(byte)((size>>24)&0xff)});
        detaArrayList.add(new byte[]{(byte)((size>>16)&0xff)});
        detaArrayList.add(new byte[]{(byte)((size>>8)&0xff)});
        detaArrayList.add(new byte[]{(byte)((size)&0xff)});
        for(int i=0; i < TrackDataList.size(); i++)
            detaArrayList.add(TrackDataList.get(i).data);
        detaArrayList.add(TRACK_END);

        //TrackDataクリア
        clearTrackData();

    }

    public void saveFile(String midiFileName) {
        boolean externalStorageWritable = false;

        // Nothing is written, only a log line, when external storage is not mounted or its
        // documents directory is unavailable; an IOException while writing is printed and not
        // passed on.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            externalStorageWritable = true;
        }
        if(externalStorageWritable == false) {
            Log.d("★★★", "MEDIA_MOUNTED NG!!!");
            return;
        }

        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        if(dir == null) {
            Log.d("★★★", "MEDIA_MOUNTED NG!!!");
            return;
        }

        String midiFileDir = dir.toString();
        File file = new File(midiFileDir, midiFileName);

        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(file);
            for(byte[] arr : detaArrayList)
                fos.write(arr);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    public static final BigDecimal Note_160 = new BigDecimal("0.25"); //単音記号の16分
    public static final BigDecimal Note_080 = new BigDecimal("0.5"); //単音記号の8分
    public static final BigDecimal Note_045 = new BigDecimal("0.75"); //単音記号の付点8分
    public static final BigDecimal Note_040 = new BigDecimal("1"); //単音記号の4分
    public static final BigDecimal Note_035 = new BigDecimal("1.5"); //単音記号の付点4分
    public static final BigDecimal Note_030 = new BigDecimal("2"); //単音記号の2分
    public static final BigDecimal Note_020 = new BigDecimal("3"); //単音記号の付点2分
    public static final BigDecimal Note_010 = new BigDecimal("4"); //単音記号の全音符
    /**
     * Converts a note length in quarter notes into ticks, rounded half-even; with 480 ticks per
     * quarter, Note_045 (0.75) gives 360, and with 5 ticks Note_080 gives 2.5, rounded to 2. It
     * gives 0 until createMidiFile has set the resolution.
     */
    public int getNoteDeltaTime(BigDecimal noteNum) {
        BigDecimal bigDecimalR = new BigDecimal(quarterNoteDeltaTime).multiply(noteNum);
        return bigDecimalR.setScale(0, RoundingMode.HALF_EVEN).intValue();
    }

    private void clearTrackData() {
        TrackDataList.clear();
    }

    // 可変長情報（デルタタイム）の作成
    private byte[] deltaTime(int time){
        // Chooses 1 to 4 bytes by the value's size at seven bits each, so the value must be below
        // 2^28 to fit.
        int byte_num = 1;
        if(2097152 <= time){
            byte_num = 4;
        }else if(16384 <= time){
            byte_num = 3;
        }else if(128 <= time){
            byte_num = 2;
        }else{
            byte_num = 1;
        }
        byte[] tmpByte = new byte[byte_num];
        // Fills from the last byte backwards, seven bits at a time with the continuation bit set,
        // then clears that bit on the final byte; 200 becomes 0x81 0x48.
        for(int i=byte_num-1; i>=0; i--){
            byte lowBits = (byte) (time & 0x7F);
            tmpByte[i] = (byte) (lowBits | 0x80);
            time = (time - lowBits) >> 7;
        }
        tmpByte[byte_num-1] &= 0x7F;
        return tmpByte;
    }

}
