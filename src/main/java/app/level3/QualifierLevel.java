/*
 * Level loader that converts grades between integers and text of the form name, name:rank or a
 * plain number, with an optional *factor suffix, using ScriptedLevel's secondary and primary
 * caches.
 */
package app.level3;

import ads.request.MapLoaderBase;
import ads.util.ObjectBlockList;
import app.effects.DecorFactory;
import app.property.PropertyBag;
import game.cards.AbstractCardIndex;
import game.launcher.ScriptedLevel;

public class QualifierLevel extends FpLevelLoader
{

    public QualifierLevel(MapLoaderBase maploaderbase, DecorFactory decorfactory, boolean flag, ObjectBlockList objectblocklist, ObjectBlockList objectblocklist1, PropertyBag propertybag, float f, int i)
    {
        super(maploaderbase, decorfactory, flag, objectblocklist, objectblocklist1, propertybag, f, i);
    }

    /**
     * Formats entry i. When i is the last index and the entry before it is positive, that earlier
     * entry is formatted instead and scaled by 1 plus ammoRemainingBonusValueMax, so i must then
     * be at least 1.
     */
    @Override
    public String formatGrade(int ai[], int i)
    {
        int j = ai[i];
        boolean flag = i == -1 + ai.length;
        float f = 1.0F;
        if(flag)
        {
            int k = ai[i - 1];
            if(k > 0)
            {
                f = 1.0F + Float.parseFloat(getProperty("ammoRemainingBonusValueMax"));
                j = k;
            }
        }
        AbstractCardIndex abstractcardindex = ScriptedLevel.getSecondaryCache();
        int l = abstractcardindex.keyOf(j);
        int i1 = abstractcardindex.toKey(j);
        // The name comes from the key index, and a rank suffix is added only when toKey yields a
        // rank.
        String s = abstractcardindex.nameAt(l);
        if(i1 != -1)
            s = s + ":" + ScriptedLevel.getPrimaryCache().rankName(i1);
        // The factor is appended only when a bonus applied; for example, a bonus value of 0.5
        // gives "name*1.5".
        if(f != 1.0F)
            s = s + "*" + Float.toString(f);
        return s;
    }

    // Accepts "name", "name:rank" or a plain number, optionally followed by "*factor"
    @Override
    public final int parseGrade(String s)
    {
        int j;
        float f;
        try
        {
            f = 1.0F;
            int i = s.indexOf('*');
            // Everything after the first '*' is the factor: for "name*2" where name is worth 10,
            // the result is (int)(10 * 2.0) = 20.
            if(i != -1)
            {
                f = Float.parseFloat(s.substring(i + 1));
                s = s.substring(0, i);
            }
            AbstractCardIndex abstractcardindex = ScriptedLevel.getSecondaryCache();
            int j2 = s.indexOf(':');
            int k2;
            if(j2 == -1)
            {
                int k1 = abstractcardindex.indexOfName(s);
                if(k1 != -1)
                    k2 = abstractcardindex.evaluate(k1, -1);
                else
                    k2 = 0x80000000;
            } else
            {
                int l2 = abstractcardindex.indexOfName(s.substring(0, j2));
                if(l2 != -1)
                {
                    int i3 = ScriptedLevel.getPrimaryCache().indexOfRank(s.substring(j2 + 1));
                    k2 = abstractcardindex.evaluate(l2, i3);
                } else
                {
                    k2 = 0x80000000;
                }
            }
            j = k2;
            // 0x80000000 marks an unresolved grade; the text is then tried as a plain integer,
            // which must be a known key in the secondary cache.
            if(j == 0x80000000)
            {
                try
                {
                    j = Integer.parseInt(s);
                    int l1 = abstractcardindex.keyOf(j);
                    if(l1 == -1)
                        j = 0x80000000;
                }
                catch(NumberFormatException numberformatexception) { }
            }
        }
        catch(Exception exception)
        {
            // Any failure, such as a factor that does not parse, gives 0.
            return 0;
        }
        int k = 0;
        if(j != 0x80000000)
            k = j;
        // An unresolved grade counts as 0, and the int cast truncates the product toward zero.
        return (int)((float)k * f);
    }
}
