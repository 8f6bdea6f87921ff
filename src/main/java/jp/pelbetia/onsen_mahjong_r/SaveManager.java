/*
 * Saves and loads eight numbered slots, each with a fixed file name and writer buffer size, and
 * hands the contents to the DataSerializable registered for that slot. On save, the buffer is
 * XORed with encKey and its last four bytes are overwritten with a checksum. On load, the same XOR
 * is applied and the checksum is recomputed. A slot's handler must be set with setHandler before
 * load2 or save2 uses it.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.DataReader;
import jp.obverel.DataSerializable;
import jp.obverel.DataWriter;
import jp.obverel.Logger;
import jp.obverel.Resolver;

public class SaveManager{
	private static final String[] fileNames = {
            "free.dat", "free_mahjong.dat",
            "free_rule.dat", "arcade.dat",
            "arcade_mahjong.dat", "score.dat",
            "setting.dat", "mahjong_point.dat",
	};

    /**
     * Buffer sizes passed to DataWriter, by slot index.
     */
    private static final int[] fileSizes = {
            1000, 120000, 1000, 1000,
		    120000, 40000,       1000, 1000,
	};
	private static final int encKey[]={0,0,0,0,0,0};

	private DataSerializable[] handlers;
	private boolean failed;


	public SaveManager(){
	    handlers = new DataSerializable[8];
        for(int i = 0; i < 8; i++){
			handlers[i]=null;
		}
		failed=false;

	}
	/**
	 * Runs over all bytes except the last four: bytes at even indexes are added, bytes at odd
	 * indexes are XORed, and the value resets to 0 whenever it exceeds 100000000. Bytes are
	 * signed, so bytes of 0x80 and above subtract. For example, bytes 3, 5, 2 give 3, then 3^5=6,
	 * then 8. The result is written low byte first into the last four bytes, overwriting them.
	 */
	private int encodeData(byte[] data,int size){
		int code=0;
		//sum計算
		for(int i=0;i<size-4;i++){
			if(i%2==0){
				code+=data[i];
			}else{
				code^=data[i];
			} 
			if(code>100000000){
				code=0;
			}
		}
		for(int i=0;i<size-4;i++){
			data[i]^=encKey[i%6];
		}
		data[size-4]=(byte)(code&0xff);
		data[size-3]=(byte)((code>>8)&0xff);
		data[size-2]=(byte)((code>>16)&0xff);

		data[size-1]=(byte)((code>>24)&0xff);

		return size-4;
	}
	/**
	 * Undoes the XOR in place, then compares the stored value with a sum recomputed the same way.
	 * Returns size-4 on a match and -1 otherwise, or when the buffer holds no more than four
	 * bytes.
	 */
	private int checkChecksum(byte[] data,int size){
		if(size<=4){
			return -1;
		}
		for(int i=0;i<size-4;i++){
			data[i]^=encKey[i%6];
		}
		int dcode=data[size-4+0]+(data[size-4+1]<<8)+(data[size-4+2]<<16)+(data[size-4+3]<<24);
		int c= 0;
		for(int i=0;i<size-4;i++){
			if(i%2==0){
				c+=data[i];
			}else{
				c^=data[i];
			} 
			if(c>100000000){
				c=0;
			}
		}
		return dcode==c?size-4:-1;
	}

    /**
     * Any failure, such as an unopenable file or a missing handler, is logged and swallowed.
     */
    public void load2(int t){
        try {
            DataReader reader=new DataReader();
            if(Resolver.openReader(fileNames[t], reader)==null){
                throw new Exception("error");
            }
            byte[] data=reader.getData();
            this.checkChecksum(data,data.length);
            // Keys are parsed after the XOR pass and before the handler reads.
            reader.parseKeys();//キーの取得

            this.handlers[t].read(reader);
            Resolver.closeReader(reader);//読み込み終了
        }catch(Exception e){
            Logger.log("load() " + e.toString());
        }
    }

    public void setHandler(int t, DataSerializable form) {
        this.handlers[t] = form;
    }

    public void save2(int t) {
        try {
            DataWriter writer = new DataWriter(fileSizes[t]);
            if (Resolver.openWriter(fileNames[t], writer) == null) {
                throw new Exception("error");
            }

            this.handlers[t].write(writer);
            // The header is written after the handler's data and before the checksum is applied.
            writer.writeHeader();
            byte [] data=writer.getData();
            this.encodeData(data,data.length);
            Resolver.saveAndClose(writer);//データ更新終了
        }catch (Exception e){
            Logger.log("save() "+e.toString());
            // Records that a save threw.
            failed=true;
        }
	}
}
