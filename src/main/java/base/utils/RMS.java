/*
 * Stores strings and byte arrays in MIDP record stores, addressed by a store name and a record id.
 * Strings are framed with writeUTF and readUTF, so each record holds a 2-byte length and then
 * modified UTF-8. saveRms overwrites or appends a record. LoadRms and loadRms read one record
 * back, treating a missing store or an empty record as null. The account helpers keep
 * "account|..." lines, and accRmsAddRecord drops any earlier line for the same account and caps
 * the store near five records.
 */
package base.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/** RMS封装了RMS的常用方法 */
public class RMS {

    /** 保存RMS数据 */
    public static void saveRms(String key, int id, String value) throws Exception {
        saveRms(key, id, StringToByteArray(value));
    }
    
    /** 保存RMS数据 */
    public static void saveRms(String key, int id, byte[] value) throws Exception{
        
        RecordStore rs = RecordStore.openRecordStore(key, true);
        // The enumeration is made before padding, with keepUpdated false.
        RecordEnumeration re = rs.enumerateRecords(null, null, false);

        //如果要写入的数据id大于当前RMS已存在的最大id+1,那么就先添加空记录来填充id的值
        byte[] bs = new byte[0];
        // Pads with zero-length records until the count reaches id-1. A store of 2 records asked
        // for id 5 gains records until it holds 4. LoadRms later reports these padding records as
        // null.
        while(id>rs.getNumRecords()+1){
            rs.addRecord(bs, 0, 0);
        }
        boolean exist = false;
        while(re.hasNextElement()){
            if(re.nextRecordId()==id){
                exist = true;
                break;
            }
        }
        // Overwrites in place when id was among the enumerated ids. Otherwise the value is
        // appended under whatever id the store assigns next.
        if(exist){//存在,更新
            rs.setRecord(id, value, 0, value.length);
        }else{
            rs.addRecord(value, 0, value.length);
        }
        re.destroy();
        rs.closeRecordStore();
    }
    
    /** 删除rms */
    public static void DeletRms(String key){
		try{
			RecordStore rs = RecordStore.openRecordStore(key, true);
			if (rs != null) {
				rs.closeRecordStore();
				rs = null;
				RecordStore.deleteRecordStore(key);
			}
		}catch(Exception e){
		
		}
	}

	// Account管理

    /**
    * 从RMS中删除record记录，并添加最新的
    * 记录最后N个account登录信息
    */
    public static void accRmsAddRecord(String key,String account,String recordStr)throws Exception{

		// Remembers the first id the enumeration returned. That record is the one removed when the
		// cap is exceeded.
		int firstRecordId = -1;
		RecordStore rs = RecordStore.openRecordStore(key, true);
		String tmp = null;
		RecordEnumeration re = rs.enumerateRecords(null, null, false);
		while(re.hasNextElement()){
			int recordId = re.nextRecordId();
			if(firstRecordId==-1)firstRecordId=recordId;
			byte[] bytes = rs.getRecord(recordId);
			tmp = ByteArrayToString(bytes);
            String[] sArr = Utils.splitString(tmp,"|");
			// Compares only the first "|" field, so every earlier record of the same account is
			// deleted.
			if(sArr[0].equals(account)){//包括的话先删除
				rs.deleteRecord(recordId);
			}
		}
        //添加account
        byte[] bytes = StringToByteArray(recordStr);
        rs.addRecord(bytes, 0, bytes.length);
		
		//检测是否大于记录数
		if(rs.getNumRecords()>5 && firstRecordId!=-1){
            rs.deleteRecord(firstRecordId);
		}
		rs.closeRecordStore();
    }
    
    /**加载登陆账号rms信息*/
    public static Vector getRmsRecordS(String key){
        
		Vector v = new Vector();
        try{
			RecordStore rs = RecordStore.openRecordStore(key, true);
			String tmp = null;
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			while(re.hasNextElement()){
				byte[] bytes = re.nextRecord();
				tmp = ByteArrayToString(bytes);
                // Each element is the String[] from splitting one record on "|". Any failure
                // yields the records read so far.
                v.addElement(Utils.splitString(tmp,"|"));
			}
			rs.closeRecordStore();
        }catch(Exception e){
         
        }
        return v;
    }
	

	/** 根据ID获取数据 */
    public static String loadRms(String sid, int rid) {
        String s = null;

        try {
            byte[] b = LoadRms(sid, rid);
            if (b != null)
                s = ByteArrayToString(b);
        } catch (Exception e) {
        }
        return s;
    }

	/** 通过RecordStore读取Rms中的字符串 */
    public static byte[] LoadRms(String key, int id) {
        boolean ok = false;
        RecordStore rs = null;
        RecordEnumeration re = null;
        try {
            // 打开Rms
        	rs = RecordStore.openRecordStore(key, false);
            re = rs.enumerateRecords(null, null, false);

            int max = id;
            while (re.hasNextElement()) {
                max = re.nextRecordId();
                if (max == id) {
                    ok = true;
                    break;
                }
            }

            if (ok) {
            	byte[] record = rs.getRecord(max);

                // Zero-length records, such as saveRms padding, read as null.
                if (record.length == 0)
                    return null;
                else
                    return record;
            }
        } catch (Exception e) {
        } finally {
            // The enumeration and the store are closed on every path, including the early returns.
            try {
                if (re != null)
                    re.destroy();
                if (rs != null)
                    rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
        return null;
    }
    
   

    /** byte[]-->String */
    private static String ByteArrayToString(byte[] bytes) throws Exception {
        String result = null;
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        DataInputStream dis = new DataInputStream(bais);
        result = dis.readUTF();
        dis.close();
        bais.close();
        return result;
    }

    /** String-->byte[] */
    private static byte[] StringToByteArray(String s) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(baos);
        out.writeUTF(s);
        byte[] bytes = baos.toByteArray();
        baos.close();
        out.close();
        return bytes;
    }
}
