/*
 * Provides AES-128 and RC4 helpers over byte arrays. getRawKey draws a 128-bit AES key from
 * SecureRandom, and getRawByString first seeds that generator with a random 16-character string.
 * encrypt and rc4 zero-pad the plaintext to a multiple of 16 bytes before running
 * AES/ECB/NoPadding or RC4. decrypt reverses AES only for block-aligned input, and rc4ByMac builds
 * its RC4 key from a MAC address through generateK1.
 */
package com.calsalio.bluetoothoperate.utils;

import android.os.Build;

import com.calsalio.bluetoothbase.utils.BleUtil;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES128
 */

public class Encrypt {
  /**
   * 获取AES加密随机的字节数组
   *
   * @return AES加密随机字节数组
   * @throws Exception
   */
  public static byte[] getRawByString() throws Exception {
    KeyGenerator kgen = KeyGenerator.getInstance("AES");

    SecureRandom sr;
    // SDK 16 and below ask for the SHA1PRNG algorithm by name, and newer versions use the default
    // generator.
    if (Build.VERSION.SDK_INT > 16) {
      sr = new SecureRandom();
    } else {
      sr = SecureRandom.getInstance("SHA1PRNG");
    }

    byte[] myKey = new byte[16];
    try {
      // All characters are ASCII, so the 16-character string becomes 16 UTF-8 bytes, which are
      // given to sr as seed before key generation.
      myKey = getRandomString(16).getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    sr.setSeed(myKey);
    kgen.init(128, sr);
    return kgen.generateKey().getEncoded();
  }


  /**
   * 获取AES加密随机的字节数组
   *
   * @return AES加密随机字节数组
   * @throws Exception
   */
  public static byte[] getRawKey() throws Exception {
    KeyGenerator kgen = KeyGenerator.getInstance("AES");

    SecureRandom sr;
    if (Build.VERSION.SDK_INT > 16) {
      sr = new SecureRandom();
    } else {
      sr = SecureRandom.getInstance("SHA1PRNG");
    }

    kgen.init(128, sr);
    return kgen.generateKey().getEncoded();
  }


  /**
   * AES128加密
   *
   * @param key      随机字节数组key
   * @param clear    明文字节数组
   * @throws Exception
   */
  public static byte[] encrypt(byte[] key, byte[] clear) throws Exception {

    byte[] clearTmp;
    if (key == null || key.length != 16) {
      throw new IllegalArgumentException("key is not 16 bytes");
    }

    // Zero padding: a 20-byte input gives len 2, so it becomes a 32-byte buffer with 12 trailing
    // zeros. NoPadding leaves those zeros in place after decryption, and an empty input stays
    // empty.
    if (clear.length % 16 != 0) {
      int len = (clear.length / 16) + (clear.length % 16 == 0 ? 0 : 1);
      clearTmp = new byte[16 * len];
      System.arraycopy(clear, 0, clearTmp, 0, clear.length);
    } else {
      clearTmp = Arrays.copyOf(clear, clear.length);
    }

    SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
    Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
    cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
    return cipher.doFinal(clearTmp);
  }


  /**
   * AES128解密
   *
   * @param key       随机字节数组key
   * @param encrypted 解密字节数组
   * @throws Exception
   */
  public static byte[] decrypt(byte[] key, byte[] encrypted) throws Exception {

    if (key == null || key.length != 16) {
      throw new IllegalArgumentException("key is not 16 bytes");
    }
    // Input that is not a multiple of 16 bytes is returned unchanged instead of being decrypted.
    if (encrypted.length % 16 != 0) {
      return encrypted;
    }
    SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
    Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
    cipher.init(Cipher.DECRYPT_MODE, skeySpec);
    return cipher.doFinal(encrypted);
  }


  /**
   * RC4加密
   *
   * @param mac   mac地址
   * @param clear 明文
   * @throws Exception
   */
  public static byte[] rc4ByMac(String mac, byte[] clear) throws Exception {
    byte[] k1 = generateK1(mac);
    return rc4(k1, clear);
  }


  /**
   * RC4加密
   *
   * @param key   密钥
   * @param clear 明文
   * @throws Exception
   */
  private static byte[] rc4(byte[] key, byte[] clear) throws Exception {
    byte[] clearTmp;
    if (key.length != 16) {
      throw new IllegalArgumentException("key is not 16 bytes");
    }

    // Uses the same zero padding as encrypt, so the output length rounds up to a multiple of 16
    // even though RC4 needs no blocks.
    if (clear.length % 16 != 0) {
      int len = (clear.length / 16) + (clear.length % 16 == 0 ? 0 : 1);
      clearTmp = new byte[16 * len];
      System.arraycopy(clear, 0, clearTmp, 0, clear.length);
    } else {
      clearTmp = Arrays.copyOf(clear, clear.length);
    }

    SecretKeySpec skeySpec = new SecretKeySpec(key, "RC4");
    Cipher cipher = Cipher.getInstance("RC4");
    cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
    return cipher.doFinal(clearTmp);
  }

  /**
   * Swaps whenever datas[i] > datas[j], checking every pair, which leaves the values in descending
   * order; for example, {1,3,2} becomes {3,2,1}.
   */
  private static void sortByDescending(int[] datas) {
    for (int i = 0; i < datas.length; i++) {
      for (int j = 0; j < datas.length; j++) {
        if (datas[i] > datas[j]) {
          int m = datas[i];
          datas[i] = datas[j];
          datas[j] = m;
        }
      }
    }
  }

  /**
   * 生成k1
   *
   * @param strMac mac地址
   * @return 加密字节数组key
   */
  private static byte[] generateK1(String strMac) {
    int[] f = new int[6];
    int point = 0;
    String[] macData = BleUtil.convertValidMac(strMac).split(":");
    for (String data : macData) {
      // Each MAC group is parsed as hex and divided by 4, giving 0 to 63, so "FF" becomes 255/4 =
      // 63. f has six slots, so more than six groups throws.
      f[point] = Integer.parseInt(data, 16) / 4;
      point++;
    }

    sortByDescending(f);


    // The six sorted values fill k1[0..5], and bytes 6 to 15 stay zero, which gives the 16-byte
    // key that rc4 requires.
    byte[] k1 = new byte[16];
    for (int n = 0; n < 6; n++) {
      k1[n] = (byte) (f[n] & 0xff);
    }
    return k1;
  }


  /**
   * 随机生成密钥
   *
   * @param length 随机字符串的长度
   */
  private static String getRandomString(int length) {
    String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    Random random = new SecureRandom();
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < length; i++) {
      // nextInt(62) picks an index into the 62 characters of str.
      int number = random.nextInt(62);
      sb.append(str.charAt(number));
    }
    return sb.toString();
  }

}
