/*
 * Stores device and app settings in the app's default SharedPreferences, with each setting under
 * its own key string. Every getter reads its key and supplies a fixed default when the key is
 * unset. Every setter writes through one shared editor and commits at once, so a value is on disk
 * before the setter returns. restoreDefaultValue rewrites a subset of the keys in a single commit.
 * Instances built from the same context read and write the same stored values.
 */
package cn.allezo.dvrlinker.cel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class DVConfig {

	/**
	 * The editor is created once in the constructor and reused by every setter. Each setter
	 * commits right after its put, so edits never wait for a later commit.
	 */
	private SharedPreferences mPreference;
	private SharedPreferences.Editor mEditor;
	
	/**
	 * The string values, not the field names, are the stored keys. Changing a value leaves data
	 * saved under the old key unread.
	 */
	private String DV_RESOLUTION = "DV_RESOLUTION";
	private String DV_VIDEO = "DV_VIDEO";
	private String DV_VIDEO_TIME="DV_VIDEO_TIME";
	private String DV_OSD = "DV_OSD";
	private String DV_RECORDING = "DV_RECORDING";
	private String DV_GSENSOR = "DV_GSENSOR";
	private String DV_VOLUME = "DV_VOLUME";
	private String DV_SDCARD = "DV_SDCARD";
	private String DV_SETTIME = "DV_SETTIME";
	private String DV_VERSION = "DV_VERSION";
	private String DV_DEV_IP = "DV_DEV_IP";
    private String DV_DEV_FREQUENCY = "DV_DEV_FREQUENCY";
    private String DV_DEV_CVBS = "DV_DEV_CVBS";
    private String DV_DEV_SPACE = "DV_DEV_SPACE";
    private String DV_DEV_SPACE_DISTRIBUTION = "DV_DEV_SPACE_DISTRIBUTION";
    private String DV_DEV_MAC_ADDRESS = "DV_DEV_MAC_ADDRESS";
    private String DV_DEV_MAC_ABNORMAL = "DV_DEV_MAC_ABNORMAL";
    private String DV_DEV_PROMPT_SOUND = "DV_DEV_PROMPT_SOUND";
    private String DV_DEV_WIFI_DEFAULT = "DV_DEV_WIFI_DEFAULT";
    /**
     * These two keys are lowercase text unlike the others, and settings saved earlier depend on
     * that exact text.
     */
    private String DV_DOWNLOAD_NEW_PIC_FILE = "download_new_pic_file";
    private String DV_DOWNLOAD_NEW_VID_FILE = "download_new_vid_file";
    private String DV_WIFI_PWD = "DV_WIFI_PWD";
    private String DV_DATE_FORMAT = "DV_DATE_FORMAT";
    private String DV_REC_TIMELAPSE = "DV_REC_TIMELAPSE";

	/**
	 * The default preferences are named after the app's package, so any context from the same app
	 * reaches the same store.
	 */
	public DVConfig(Context context) {
        this.mPreference = PreferenceManager.getDefaultSharedPreferences(context);
        this.mEditor = this.mPreference.edit();
	}

	/**
	 * This returns 0 until a resolution has been stored; the other int getters use the same 0
	 * default.
	 */
	public int getVideoResolution() {
        return this.mPreference.getInt(this.DV_RESOLUTION, 0);
    }

    public void setVideoResolution(int mode) {
        this.mEditor.putInt(this.DV_RESOLUTION, mode);
        // commit writes synchronously on the calling thread; its success result is not passed back
        // to the caller.
        this.mEditor.commit();
    }

    public int getVideoState() {
        return this.mPreference.getInt(this.DV_VIDEO, 0);
    }

    public void setVideoState(int mode) {
        this.mEditor.putInt(this.DV_VIDEO, mode);
        this.mEditor.commit();
    }
    
    public int getVideoTime() {
        return this.mPreference.getInt(this.DV_VIDEO_TIME,0);
    }
    
    public void setVideoTime(int mode){
        this.mEditor.putInt(this.DV_VIDEO_TIME, mode);
        this.mEditor.commit();
    }
    
    public int getOSDState() {
        return this.mPreference.getInt(this.DV_OSD, 0);
    }

    public void setOSDState(int mode) {
        this.mEditor.putInt(this.DV_OSD, mode);
        this.mEditor.commit();
    }

    public int getRecordState() {
        return this.mPreference.getInt(this.DV_RECORDING, 0);
    }

    public void setRecordState(int mode) {
        this.mEditor.putInt(this.DV_RECORDING, mode);
        this.mEditor.commit();
    }

    public int getG_sensorState() {
        return this.mPreference.getInt(this.DV_GSENSOR, 0);
    }

    public void setG_sensorState(int mode) {
        this.mEditor.putInt(this.DV_GSENSOR, mode);
        this.mEditor.commit();
    }

    public int getVolume() {
        return this.mPreference.getInt(this.DV_VOLUME, 0);
    }

    public void setVolume(int mode) {
        // Values outside 0 to 10 are replaced by 5. For example, 12 and -1 both store 5, while 0
        // and 10 are stored unchanged.
        if (mode>10 || mode<0) {
            mode = 5;
        }
        this.mEditor.putInt(this.DV_VOLUME, mode);
        this.mEditor.commit();
    }

    public int getSDCardState() {
        return this.mPreference.getInt(this.DV_SDCARD, 0);
    }
    
    public void setSDCardState(int mode) {
        this.mEditor.putInt(this.DV_SDCARD, mode);
        this.mEditor.commit();
    }

    public String getSetTime(){
        return this.mPreference.getString(this.DV_SETTIME, "");
    }
    
    public void setSetTime(String mode){
        this.mEditor.putString(this.DV_SETTIME, mode);
        this.mEditor.commit();
    }
    
    public String getVersion(){
    	// Until a version is stored, this returns the fixed text "DemoVendor" rather than an empty
    	// string.
    	return this.mPreference.getString(this.DV_VERSION, "DemoVendor");
    }

	public void setVersion(String mode){
		this.mEditor.putString(this.DV_VERSION, mode);
	        this.mEditor.commit();
	}
	
	public String getDevIp(){
		return this.mPreference.getString(this.DV_DEV_IP, "");
	}

	public void setDevIp(String mode){
		this.mEditor.putString(this.DV_DEV_IP, mode);
	        this.mEditor.commit();
	}

    public String getDownLoadNewPicFile(){
        return this.mPreference.getString(this.DV_DOWNLOAD_NEW_PIC_FILE, "");
    }

    public void setDownLoadNewPicFile(String mode){
        this.mEditor.putString(this.DV_DOWNLOAD_NEW_PIC_FILE, mode);
        this.mEditor.commit();
    }

    public String getDownLoadNewVidFile(){
        return this.mPreference.getString(this.DV_DOWNLOAD_NEW_VID_FILE, "");
    }

    public void setDownLoadNewVidFile(String mode){
        this.mEditor.putString(this.DV_DOWNLOAD_NEW_VID_FILE, mode);
        this.mEditor.commit();
    }

    public int getCVBSState()
	{
		return this.mPreference.getInt(this.DV_DEV_CVBS, 0);
	}

	public void setCVBSState(int mode)
	{
		this.mEditor.putInt(this.DV_DEV_CVBS, mode);
		this.mEditor.commit();
	}

	public int getDevFrequency() 
	{
		return this.mPreference.getInt(this.DV_DEV_FREQUENCY, 0);
	}
	
	public void setDevFrequency(int mode)
	{
		this.mEditor.putInt(this.DV_DEV_FREQUENCY, mode);
        this.mEditor.commit();
	}
	
	public String getSpace()
	{
		return this.mPreference.getString(this.DV_DEV_SPACE, "");
	}
	
	public void setSpace(String mode)
	{
		this.mEditor.putString(this.DV_DEV_SPACE, mode);
		this.mEditor.commit();
	}

    public void setMacAddress(String mode)
    {
        this.mEditor.putString(this.DV_DEV_MAC_ADDRESS, mode);
        this.mEditor.commit();
    }

    public String getMacAddress()
    {
        return this.mPreference.getString(this.DV_DEV_MAC_ADDRESS, "");
    }

    public void setMacAbnormal(Boolean mode)
    {
        // The Boolean argument is unboxed to a primitive boolean for putBoolean.
        this.mEditor.putBoolean(this.DV_DEV_MAC_ABNORMAL, mode);
        this.mEditor.commit();
    }

    public boolean getMacAbnormal()
    {
        // This defaults to true when the key is unset, and restoreDefaultValue also sets it back
        // to true.
        return this.mPreference.getBoolean(this.DV_DEV_MAC_ABNORMAL, true);
    }

	public String getSDCardDistribution()
	{
		return this.mPreference.getString(this.DV_DEV_SPACE_DISTRIBUTION, "");
	}
	
	public void setSDCardDistribution(String mode)
	{
		this.mEditor.putString(this.DV_DEV_SPACE_DISTRIBUTION, mode);
		this.mEditor.commit();
	}

    public String getWiFiPwd()
    {
        return this.mPreference.getString(this.DV_WIFI_PWD, "");
    }

    public void setWiFiPwd(String mode)
    {
        this.mEditor.putString(this.DV_WIFI_PWD, mode);
        this.mEditor.commit();
    }

    public boolean getDevPromptSound()
    {
        // The prompt-sound and default-WiFi flags default to true, but the timelapse flag further
        // down defaults to false.
        return this.mPreference.getBoolean(this.DV_DEV_PROMPT_SOUND, true);
    }

    public void setDevPromptSound(boolean mode)
    {
        this.mEditor.putBoolean(this.DV_DEV_PROMPT_SOUND, mode);
        this.mEditor.commit();
    }

    public boolean getDevWIFIDefault()
    {
        return this.mPreference.getBoolean(this.DV_DEV_WIFI_DEFAULT, true);
    }

    public void setDevWIFIDefault(boolean mode)
    {
        this.mEditor.putBoolean(this.DV_DEV_WIFI_DEFAULT, mode);
        this.mEditor.commit();
    }

    public void setDevRecTimelapse(boolean mode)
    {
        this.mEditor.putBoolean(this.DV_REC_TIMELAPSE, mode);
        this.mEditor.commit();
    }

    public boolean getDevRecTimelapse()
    {
        return this.mPreference.getBoolean(this.DV_REC_TIMELAPSE, false);
    }

    /**
     * This resets the listed keys to the same defaults the getters use. Version, CVBS, WiFi
     * password, prompt sound, default WiFi, timelapse and date format keep their stored values.
     * Volume becomes 0, which setVolume would also accept as it is.
     */
    public void restoreDefaultValue(){
        this.mEditor.putInt(this.DV_RESOLUTION, 0);
        this.mEditor.putInt(this.DV_VIDEO, 0);
        this.mEditor.putInt(this.DV_VIDEO_TIME,0);
        this.mEditor.putInt(this.DV_OSD, 0);
        this.mEditor.putInt(this.DV_RECORDING, 0);
        this.mEditor.putInt(this.DV_GSENSOR, 0);
        this.mEditor.putInt(this.DV_VOLUME, 0);
        this.mEditor.putInt(this.DV_SDCARD, 0);
        this.mEditor.putString(this.DV_SETTIME, "");
        this.mEditor.putString(this.DV_DEV_IP, "");
        this.mEditor.putString(this.DV_DOWNLOAD_NEW_PIC_FILE, "");
        this.mEditor.putString(this.DV_DOWNLOAD_NEW_VID_FILE, "");
        this.mEditor.putInt(this.DV_DEV_FREQUENCY, 0);
        this.mEditor.putString(this.DV_DEV_SPACE, "");
        this.mEditor.putString(this.DV_DEV_MAC_ADDRESS, "");
        this.mEditor.putBoolean(this.DV_DEV_MAC_ABNORMAL, true);
        this.mEditor.putString(this.DV_DEV_SPACE_DISTRIBUTION, "");
        // A single commit applies every reset together, so readers never see only part of the
        // reset.
        this.mEditor.commit();

    }

    /**
     * The date format defaults to 0 and is also left untouched by restoreDefaultValue.
     */
    public int getDevDateFormat()
    {
        return this.mPreference.getInt(this.DV_DATE_FORMAT, 0);
    }

    public void setDevDateFormat(int mode)
    {
        this.mEditor.putInt(this.DV_DATE_FORMAT, mode);
        this.mEditor.commit();
    }
}
