package com.calsalio.log.io;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

/**
 * Static file helpers; every method only prints its exceptions. readFile signals a failed read of
 * an existing file by returning null and writeToFile a failed write by returning false; the other
 * reads return whatever was collected.
 */
public class ReadWriteUtils {
	/**
	 * 写字符串到本地文本
	 * 
	 * @param path 文件路径
	 * @param string 要写入的内容
	 * @return true once the content is written, false if the write failed
	 */
	public static boolean writeToFile(String path, String string) {
		FileOutputStream fileout = null;
		FileChannel fc = null;
		try {
			
			byte[] bytes = string.getBytes(Charset.forName("UTF-8"));  
			// An existing file is truncated only once the exclusive lock is held; the lock lasts
			// until the channel closes.
			fileout = new FileOutputStream(path, true);  
            fc = fileout.getChannel();  
            fc.lock();
            fc.truncate(0);
            
            ByteBuffer buffer = ByteBuffer.wrap(bytes); 
            // After put the position equals bytes.length; flip moves limit there and position to
            // 0, so write sends every byte.
            buffer.put(bytes); // Store bytes in the buffer
            buffer.flip(); // 这个必须写,不写的话写不进去
            fc.write(buffer);  // 写字符串到本地
            return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally{
			if(fileout!=null){
				try {
					fileout.close();
					if(fc!=null){
						fc.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 从本地读取文本,一次性读取
	 * 
	 * @param path 文件路径
	 * @return 文件内容 (empty for a missing file), or null when the file could not be read
	 */
	public static StringBuilder readFile(String path) {
		StringBuilder sb = new StringBuilder();
	    FileInputStream fis = null;
	    FileChannel fc = null;
	    try {
	        Charset charset = Charset.forName("UTF-8");
	        fis = new FileInputStream(path);
	        fc = fis.getChannel();
	        // Shared lock over the whole file: other readers may proceed, exclusive lockers wait.
	        fc.lock(0L, Long.MAX_VALUE, true);
	        ByteBuffer byteBuffer = ByteBuffer.allocate((int) fc.size());
	        while (fc.read(byteBuffer) > 0) {
	        }
	        byteBuffer.flip();
	        sb.append(charset.decode(byteBuffer));
	        byteBuffer.clear();
	    } catch (Exception e) {
	        e.printStackTrace();
	        // A file that isn't there reads as empty; one that was opened but not read gives null.
	        if (fis != null) {
	            sb = null;
	        }
	    }finally {
	    	if(fis!=null){
	        	try {
					fis.close();
					if(fc!=null){
						fc.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
	        }
		}
	    return sb;
	}
	/**
	 * 从本地读取文本后在每行前后加上固定字符串返回,一次性读取
	 * 
	 * @param string_before 每行前加的字符串
	 * @param string_after 每行后加的字符串
	 * @param path 文件路径
	 * @return 拼接后的内容
	 */
	public static StringBuilder readFileAndAppend(String string_before,String string_after,String path) {
		StringBuilder sb = new StringBuilder();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
			// Decodes with the platform default charset, unlike readFile, which uses UTF-8.
			BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
			String temp = null;
			temp = reader.readLine();
			// readLine drops line terminators, so before "<" and after ">" turn the lines "a" and
			// "b" into "<a><b>".
			while (temp != null){
				sb.append(string_before+temp+string_after);
				temp = reader.readLine();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(fis!=null){
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb;
	}

	/**
	 * 用ByteBuffer把源文件内容复制到目标文件
	 * 
	 * @param sourcePath
	 *            源文件路径
	 * @param targetPath
	 *            目标文件路径
	 */
	public static void readFileByBybeBuffer(String sourcePath, String targetPath) {
		FileInputStream fis = null;
		FileOutputStream fos = null;
		FileChannel fic = null;
		FileChannel foc = null;
		try {
			fis = new FileInputStream(sourcePath);
			fos = new FileOutputStream(targetPath, true);
			fic = fis.getChannel();
			foc = fos.getChannel();
			// Source is locked shared, target exclusive; the target is truncated only once its lock
			// is held.
			fic.lock(0L, Long.MAX_VALUE, true);
			foc.lock();
			foc.truncate(0);
			ByteBuffer buffer = ByteBuffer.allocate(1024);
			while (true) {
				buffer.clear();// 每次读之前清空缓冲区
				// Only -1 ends the loop; a read of 0 bytes writes an empty buffer and continues.
				int r = fic.read(buffer);
				if (r == -1) {
					break;
				}
				buffer.flip(); // limit=position;position=0
				foc.write(buffer);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (fic != null && foc != null) {
					fic.close();
					foc.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

}
