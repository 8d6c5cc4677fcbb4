/*
 * Saves and restores game state in MIDP record stores, keyed by store name and record id.
 * saveRecord has serializeRecord write the fields for the named store into a byte array, then
 * writeRecord stores it at the given id. loadRecord reads the record back and has
 * deserializeRecord read the same fields in the same order, so any change to one side must be
 * mirrored in the other. blobCache, gameHeader and roleState are static state shared with the rest
 * of the game through these calls.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameStorage {
	public static Hashtable blobCache = new Hashtable();
	
	/**
	 * The store is created if missing. RMS record ids start at 1 and addRecord appends the next
	 * id, so one-byte placeholders are added until the id exists. For example, an empty store with
	 * recordId 3 gets ids 1–3 as placeholders, and then id 3 is overwritten. This relies on the
	 * ids being contiguous from 1.
	 */
	private static boolean writeRecord(String recordName, int recordId, byte[] record) 
	{
		javax.microedition.rms.RecordStore rs = null;
		try {
			rs = javax.microedition.rms.RecordStore.openRecordStore(recordName, true );
			if(rs == null)
				return false;
			while(rs.getNumRecords() < recordId)
				rs.addRecord(new byte[]{0}, 0, 1);
			
			rs.setRecord(recordId, record, 0, record.length);
			rs.closeRecordStore();
			return true;
		} catch (Exception err) {
			err.printStackTrace();
			if(rs != null)
				try { rs.closeRecordStore(); } catch (Exception e) {}
			return false;
		}
	}
	
	private static byte[] readRecord(String recordName, int recordId) 
	{
		try {
			javax.microedition.rms.RecordStore rs = null;
			rs = javax.microedition.rms.RecordStore.openRecordStore(recordName, true );
			// Opening with create=true means a missing store comes back empty, and the count check
			// then returns null.
			if(rs == null || rs.getNumRecords() < recordId) {
				if(rs != null)
					rs.closeRecordStore();
				return null;
			}
			byte[] data = rs.getRecord(recordId);
			rs.closeRecordStore();
			return data;
		} catch (Exception err) {
			err.printStackTrace();
			return null;
		}
	}

	/** Copy of the first bytes of the last written game record */
	public static byte[] gameHeader = new byte[32 / 8 + 64 / 8];

	/**
	 * True as soon as the role store holds any record. Calling this creates the store if it did
	 * not exist.
	 */
	public static final boolean hasSavedRole() 
	{
		javax.microedition.rms.RecordStore rs = null;
		try {
			rs = javax.microedition.rms.RecordStore.openRecordStore( "MT_RMS_ROLE", true );
			if(rs.getNumRecords() > 0) {
				rs.closeRecordStore();
				return true;
			}
			rs.closeRecordStore();
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static PlayerSprite roleState = null;
	
	/**
	 * Zeroes the in-memory slot scores and max score first. A store that cannot be deleted, for
	 * example because it does not exist, is skipped and the deletes after it still run.
	 */
	public static final boolean deleteAllRecords() 
	{
		try {
			for(int i = 0; i < SaveSlotScreen.slotScores.length; i++) {
				SaveSlotScreen.slotScores[i] = 0;
				SaveSlotScreen.maxScore = 0;
			}
			try { javax.microedition.rms.RecordStore.deleteRecordStore("MT_RMS_RMS"); } catch (RecordStoreException err) {}
			try { javax.microedition.rms.RecordStore.deleteRecordStore("MT_RMS_GAME"); } catch (RecordStoreException err) {}
			try { javax.microedition.rms.RecordStore.deleteRecordStore("MT_RMS_ROLE"); } catch (RecordStoreException err) {}
			javax.microedition.rms.RecordStore.deleteRecordStore("MT_RMS_CONFIG");
		} catch (RecordStoreException err) {}
		return false;
	}
	
	/**
	 * bos must be the stream underneath dos, since the result is taken from bos once the fields
	 * are written. An unknown store name writes nothing and returns null.
	 */
	private static byte[] serializeRecord(String recordName, ByteArrayOutputStream bos, DataOutputStream dos) throws Exception {
		//保存数据
		byte[] stream = null;
		if(recordName.equals("MT_RMS_ROLE")) {
			GameMain.player.writeState(dos);
			// Items are written after the count in Hashtable enumeration order. The loader does
			// not depend on that order because it re-keys each item by its id.
			Enumeration keys = GameMain.player.items.keys();
			dos.writeInt(GameMain.player.items.size());
			while(keys.hasMoreElements()) {
				Object k = keys.nextElement();
				Item item = (Item)GameMain.player.items.get(k);
				item.save(dos);
			}
			stream = bos.toByteArray();
		} else if(recordName.equals("MT_RMS_GAME")) {
			System.out.println("-------write DB_NAME_GAME--------");
			dos.writeInt(BattleManager.levelIndex);
			dos.writeInt(GameMain.progress);
			dos.writeInt(GameMain.currentMap);
			dos.writeInt(GameMain.player.stats[4]);
			GameUtil.writeShortArray(GameMain.variables, dos);
			GameUtil.writeShortArray(GameMain.switches, dos);
			GameUtil.writeShortArray(GameMain.counters, dos);
			// An empty group list is written as -1 rather than 0. The loader's length >= 0 test
			// then reads no group ints.
			if(GameMain.groups.size() > 0) {
				dos.writeInt(GameMain.groups.size());
				Enumeration enumE = GameMain.groups.elements();
				int[] group;
				while(enumE.hasMoreElements()) {
					group = (int[])enumE.nextElement();
					dos.writeInt(group[0]);
				}
			} else {
				dos.writeInt(-1);
			}
			GameMain.saveMapState(GameMain.currentMap);
			dos.writeInt(blobCache.size());
			Enumeration keys = blobCache.keys();
			while(keys.hasMoreElements()) {
				String blobName = (String)keys.nextElement();
				dos.writeUTF(blobName);
				byte[] data = (byte[])blobCache.get(blobName);
				GameUtil.writeByteArray(data, dos);
			}
			if(Camera.m_relative_sprite == null)
				dos.writeBoolean(true);
			else
				dos.writeBoolean(false);
			dos.writeShort(Camera.m_offset_left);
			dos.writeShort(Camera.m_offset_top);
			// Written only when MenuView.total is not 25. The loader applies the same test to its own
			// current MenuView.total, so both sides must agree on that value or every later field is
			// misread.
			if(MenuView.total != 25)
				dos.writeInt(MenuView.total);
			System.out.println("-------write end--------");
			stream = bos.toByteArray();
			// The first 12 bytes of the stream are the three ints levelIndex, progress and
			// currentMap, so gameHeader holds exactly those.
			System.arraycopy(stream, 0, gameHeader, 0, gameHeader.length);
		} else if(recordName.equals("MT_RMS_CONFIG")) {
			dos.writeBoolean(GameMain.soundOn);
			stream = bos.toByteArray();
		}else if(recordName.equals("MT_RMS_RMS")) {
			SaveSlotScreen.writeScore(dos);
			stream = bos.toByteArray();
		} else if(recordName.equals("MT_RMS_SUPER_VARIATES")) {
			for(int i = 0; i < GameMain.variables.length; i++) {
				if(GameMain.variableScopes[i] == 0)
					dos.writeShort(GameMain.variables[i]);
			}
			stream = bos.toByteArray();
		} else if(recordName.equals("MTBUY_SMS")){
			stream = bos.toByteArray();
		}
		return stream;
	}
	
	/**
	 * roleState is created once and reused, and its item table is replaced on every load. For the
	 * game store, previousMap is reset to -1 before the current map is read.
	 */
	private static boolean deserializeRecord(String recordName, int recordId, DataInputStream dis) throws Exception
	{
		if(recordName.equals("MT_RMS_ROLE")) {
			if(roleState == null)
				roleState = new PlayerSprite();
			roleState.readState(dis);
			int itemCount = dis.readInt();
			roleState.items = new Hashtable();
			for(int x = 0; x < itemCount; x++) {
				Item item = new Item();
				item.load(dis);
				roleState.items.put(item.id + "", item);
			}
		} else if(recordName.equals("MT_RMS_GAME")) {
			System.out.println("-------read DB_NAME_GAME--------");
			BattleManager.levelIndex = dis.readInt();
			GameMain.progress = dis.readInt();
			GameMain.previousMap = -1;
			GameMain.currentMap = dis.readInt();
			// Reads and discards the stats[4] value written at save time, which keeps the
			// following fields aligned.
			dis.readInt();
			short[] aActiveVariates = GameUtil.readShortArray(dis);
			// Only variables with a non-zero scope are restored from this record. Scope-0
			// variables are saved and loaded separately through the MT_RMS_SUPER_VARIATES store,
			// so they survive loading a game.
			for(int i = 0; i < aActiveVariates.length; i++) {
				if(GameMain.variableScopes[i] != 0) 
					GameMain.variables[i] = aActiveVariates[i];
			}
			GameMain.switches = GameUtil.readShortArray(dis);
			GameMain.counters = GameUtil.readShortArray(dis);
			GameMain.groups.removeAllElements();
			int length = dis.readInt();
			if(length >= 0) {
				int[] group;
				for(int i = 0; i < length; i++) {
					group = new int[1];
					group[0] = dis.readInt();
					GameMain.groups.addElement(group);
				}
			}
			blobCache.clear();
			int countMap = dis.readInt();
			for(int x = 0; x < countMap; x++) {
				String blobName = dis.readUTF();
				byte[] data = GameUtil.readByteArray(dis);
				blobCache.put(blobName, data);
			}
			// Reads and discards the Camera.m_relative_sprite flag so the offsets that follow line up.
			dis.readBoolean();
			
			Camera.m_offset_left = dis.readShort();
			Camera.m_offset_top = dis.readShort();
			if(MenuView.total != 25)
				MenuView.total = dis.readInt();
			System.out.println("-------read end--------");
		} else if(recordName.equals("MT_RMS_CONFIG")) {
			GameMain.soundOn = dis.readBoolean();
		} else if(recordName.equals("MT_RMS_RMS")){
			// Record id n fills score slot n-1, so slot records must be numbered from 1.
			SaveSlotScreen.slotScores[recordId-1] = dis.readInt();
		} else if(recordName.equals("MT_RMS_SUPER_VARIATES")) {
			for(int i = 0; i < GameMain.variables.length; i++) {
				if(GameMain.variableScopes[i] == 0)
					GameMain.variables[i] = dis.readShort();
			}
		} else if(recordName.equals("MTBUY_SMS")){

		}
		return true;
	}

	/**
	 * The returned value reflects only exceptions thrown while serializing. writeRecord catches
	 * and prints its own errors.
	 */
	public static final boolean saveRecord(String recordName, int recordId) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			byte[] stream = serializeRecord(recordName, bos, dos);
			writeRecord(recordName, recordId, stream);
			bos.close();
		} catch(Exception err){
			err.printStackTrace();
			return false;
		}
		return true;
	}

	public static final boolean loadRecord(String recordName, int recordId) {
		try {
			byte[] data = readRecord(recordName, recordId);
			// Rejects missing records and the one-byte placeholders that writeRecord pads with. A
			// zero-length MTBUY_SMS record is rejected the same way.
			if(data == null || data.length <= 1)
				return false;
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
			deserializeRecord(recordName, recordId, dis);
			dis.close();
		} catch(Exception err){
			err.printStackTrace();
			return false;
		}
		return true;
	}
	
}
