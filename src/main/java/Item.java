/*
 * Holds one inventory entry and writes or reads its fields on a data stream; create builds an
 * entry from an id, taking its name from itemTable, and isSameItem compares entries by id alone.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Item 
{

    public String name= "";
    public int id = -1;
    public String description= "";
    public int count = 0;
    public int slot = -1;   //槽位

    
    public static String[][] itemTable=
    	{
    	{"生命之水",""},
    	{"神秘药水",""},
    	{"神圣护符",""},
    	{"神圣光辉",""},
    	{"蓝色符文钥匙",""},
    	{"紫色符文钥匙",""},
    	{"金色符文钥匙",""},
    	{"蓝色妖姬",""},
    	{"能力探测器",""},
    	{"星座轮盘",""},
    	{"万能钥匙",""},
    	{"水星徽章",""},
    	{"风之守护",""},
    	{"火焰纹章",""},
    	{"大地守护",""},
    	{"海鸣剑",""},
    	{"裁决之剑",""},
    	{"星座之剑",""},
    	{"正义之剑",""},
    	{"勇敢之心",""},
    	{"战神铠甲",""},
    	{"自然的守护",""},
    	{"星座轮回",""},
    	{"伐木斧",""}
    	};
    
    /**
     * load reads the same fields in the same order and types, so any change here must be made
     * there too.
     */
    public final void save(DataOutputStream output) throws Exception {
        output.writeUTF(name);
        output.writeInt(id);
        output.writeUTF(description);
        output.writeInt(count);
        output.writeInt(slot);
    }

    public final void load(DataInputStream input) throws IOException {
        this.name= input.readUTF();
        this.id= input.readInt();
        this.description= input.readUTF();
        this.count= input.readInt();
        this.slot= input.readInt();
    }
    
    /**
     * id must be a valid itemTable row; count starts at 0.
     */
    public static final Item create(int id)
    {
    	Item item = new Item();
    	item.id = id;
    	item.name=getName(id);
    	return item;
    }  
    public final void addCount(int added) 
    {
        this.count+= added;
    }
    public final void consume()
    {
        count--;
    }
    
    public static final String getName(int index) 
    {
    	return itemTable[index][0];
    }
    
    /**
     * Name, count and slot play no part: two entries with equal ids match.
     */
    public static final boolean isSameItem(Item a, Item b)
    {
    	if(a.id==b.id)
    		return true;
    	else
    		return false;
    }
}
