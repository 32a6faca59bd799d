/*
 * Keeps the guest refresh token in encrypted text files on external storage, with a primary file
 * and a backup file for each launching zone. Writes go to the primary file, encrypted with
 * StoveSimpleCrypto.encrypt, and to the backup file, encrypted with encryptText. Reads, existence
 * checks and deletion use only the primary file, which is decrypted with decrypt. The zone is read
 * from OnlineSetting on every call, so a change of zone switches to a different pair of files.
 */
package com.fenvozo.stovesdkcore.data;

import com.fenvozo.stovesdkcore.StoveDefine;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveSimpleCrypto;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * RefreshToken 을 파일로 permenently 유지
 */
public class StoveFile
{
    private static final String TAG = "StoveFile";

    /**
     * 파일 암호화
     */
    private static final String CRYPTO_SEED_PASSWORD = "STOVE_PASSWORD_KEY_NONE";

    /**
     * 파일 정보가 담겨있는 디렉토리
     */
    private static final String SAVE_DIR = StoveDefine.SDCARD_PATH + File.separator + ".StovePlatform";

    /**
     * 스토브 게스트 파일명(%s : 런칭 존)
     */
    private static final String SAVE_STOVE_GUEST_FILE = File.separator + "StoveGuest%s.txt";
    /**
     * String.format fills %s with the launching zone, so each zone has its own primary file under
     * SAVE_DIR.
     */
    private static final String SAVE_STOVE_GUEST_FILE_PATH = SAVE_DIR + SAVE_STOVE_GUEST_FILE;

    /**
     * 스토브 게스트 파일명(%s : 런칭 존) - SAVE_STOVE_GUEST_FILE_PATH 파일의 백업용 파일
     */
    private static final String SAVE_STOVE_GUEST_INFO_FILE = File.separator + "StoveGuestInfo%s.txt";
    /**
     * Backup path. This class writes to it but never reads or deletes it.
     */
    private static final String SAVE_STOVE_GUEST_INFO_FILE_PATH = SAVE_DIR + SAVE_STOVE_GUEST_INFO_FILE;

    /**
     * 게스트 refreshToken 저장(백업용 파일에도 저장)
     * @return 저장 여부
     */
    public static boolean setGuestRefreshToken(String guestRefreshToken) {

        StoveLogger.i(TAG, "Guest RefreshToken saved");

        String zone = OnlineSetting.getInstance().getLaunchingZone();
        // The result reports only the primary write, and a failed backup write is ignored. A token
        // that StoveUtils.isNull rejects writes nothing and returns false, leaving any older file
        // content in place.
        boolean isResult = writerFileContents(SAVE_DIR, String.format(SAVE_STOVE_GUEST_FILE_PATH, zone), false, guestRefreshToken);

        // 백업용 파일에도 저장
        writerFileContents(SAVE_DIR, String.format(SAVE_STOVE_GUEST_INFO_FILE_PATH, zone), true, guestRefreshToken);

        return isResult;
    }

    /**
     * 파일삭제
     */
    public static void removeGuestRefreshToken() {

        StoveLogger.i(TAG, "Remove Guest RefreshToken");

        String zone = OnlineSetting.getInstance().getLaunchingZone();
        File guestFile = new File(String.format(SAVE_STOVE_GUEST_FILE_PATH, zone));
        if(guestFile.exists()) {
            // Only the primary file is deleted. The backup file remains, and the result of delete
            // is not checked.
            guestFile.delete();
        }
    }

    /**
     * 게스트 refreshToken 가져오기
     */
    public static String getGuestRefreshToken() {

        String zone = OnlineSetting.getInstance().getLaunchingZone();

        // Null when the file is missing or unreadable, or when decryption fails.
        String token = getFileContents(String.format(SAVE_STOVE_GUEST_FILE_PATH, zone));

        // 게스트 파일이 없으면 읽은 토큰을 백업용 파일에 기록
        File guestFile = new File(String.format(SAVE_STOVE_GUEST_FILE_PATH, zone));
        if(!guestFile.exists()) {
            writerFileContents(SAVE_DIR, String.format(SAVE_STOVE_GUEST_INFO_FILE_PATH, zone), true, token);
        }

        return token;
    }

    /**
     * 게스트 정보(refreshToken)가 있는지 확인한다.
     */
    public static boolean existGuestInfo() {
        String zone = OnlineSetting.getInstance().getLaunchingZone();
        String saveToken = getFileContents(String.format(SAVE_STOVE_GUEST_FILE_PATH, zone));
        // True only when the primary file exists and decrypts to a value that StoveUtils.isNull
        // does not reject.
        return !StoveUtils.isNull(saveToken);
    }


    /**
     * 해당 파일의 내용을 문자열로 불러들여 반환한다.
     *
     * @param filePath : 파일 경로(확장자 포함)
     */
    private static String getFileContents(String filePath)
    {
        StringBuffer contents = new StringBuffer();
        String decryptText = null;

        if (StoveUtils.isNull(filePath) == false)
        {
        	File file = new File(filePath);

        	if (file.exists() == true)
        	{
	            try
	            {
	                String line = null;
	                FileReader fileReader = new FileReader(file);
	                BufferedReader bufferedReader = new BufferedReader(fileReader);

	                while ((line = bufferedReader.readLine()) != null)
	                {
	                    // Each line gets a trailing newline, so the text passed to decrypt always
	                    // ends with \n and any line breaks in the file become \n.
	                    contents.append(line).append("\n");
	                }

	                bufferedReader.close();
	                fileReader.close();

	                // Any read or decryption exception is printed and leaves decryptText null,
	                // which the callers treat as no stored token.
	                decryptText = StoveSimpleCrypto.decrypt(CRYPTO_SEED_PASSWORD, contents.toString());
	            }
	            catch (Exception e)
	            {
	                e.printStackTrace();
	            }
        	}
        }

        return decryptText;
    }

    /**
     * 해당 파일의 내용을 파라미터값으로 기록한다.
     *
     * @param fileDir : 해당 파일의 디렉토리
     * @param filePath : 해당 파일의 경로(확장자 포함)
     * @param isNewCrypt : encryptText 방식으로 암호화할지 여부
     * @param contents : 적용할 정보
     */
    private static boolean writerFileContents(String fileDir, String filePath, boolean isNewCrypt, String contents)
    {
        boolean isWriter = false;

        if (StoveUtils.isNull(fileDir) == false)
        {
            File dir = new File(fileDir);

            if (dir.exists() == false)
            {
                // The result of mkdirs is not checked. If it fails, FileWriter later throws and
                // the exception is caught below.
                dir.mkdirs();
            }
        }

        if (StoveUtils.isNull(filePath) == false)
        {
        	// Null or empty contents skip writing entirely. Nothing is deleted, and the method
        	// returns false.
        	boolean isDelete = StoveUtils.isNull(contents);

            try
            {
                if (isDelete == false)
                {
                    String encryptText = null;
                    // 암호화
                    if(isNewCrypt) {
                        encryptText = StoveSimpleCrypto.encryptText(CRYPTO_SEED_PASSWORD, contents);
                    } else {
                        encryptText = StoveSimpleCrypto.encrypt(CRYPTO_SEED_PASSWORD, contents);
                    }

                    // Opened with append set to false, so each write replaces the whole file with
                    // the new ciphertext.
                    FileWriter fileWriter = new FileWriter(filePath, false);
                    BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);

                    bufferedWriter.write(encryptText);
                    bufferedWriter.flush();

                    bufferedWriter.close();
                    fileWriter.close();

                    // Set only after the write and both closes succeed. An exception before this
                    // point leaves the result false.
                    isWriter = true;
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return isWriter;
    }
}
