// Stand-in for DragonMineZ's Character (appearance of a DMZ character; DMZ not available here); only what the mod calls.
package com.dragonminez.common.stats.character;

import net.minecraft.nbt.CompoundTag;

public class Character {
    private String race = "human", gender = "male", headBone = "";
    private int bodyType = 1, eyesType, noseType, mouthType, hairId;
    private boolean hasSaiyanTail;
    private String bodyColor = "#F2C9A0", bodyColor2 = "#F2C9A0", bodyColor3 = "#F2C9A0", hairColor = "#1A1A1A", eye1Color = "#3B2A1A", eye2Color = "#3B2A1A";

    public String getRaceName() { return race; }
    public void setRace(String v) { race = v; }
    public String getGender() { return gender; }
    public void setGender(String v) { gender = v; }
    public int getBodyType() { return bodyType; }
    public void setBodyType(int v) { bodyType = v; }
    public int getEyesType() { return eyesType; }
    public void setEyesType(int v) { eyesType = v; }
    public int getNoseType() { return noseType; }
    public void setNoseType(int v) { noseType = v; }
    public int getMouthType() { return mouthType; }
    public void setMouthType(int v) { mouthType = v; }
    public int getHairId() { return hairId; }
    public void setHairId(int v) { hairId = v; }
    public boolean isHasSaiyanTail() { return hasSaiyanTail; }
    public void setHasSaiyanTail(boolean v) { hasSaiyanTail = v; }
    public String getRenderableHeadBone() { return headBone; }
    public void setActiveHeadBone(String v) { headBone = v == null ? "" : v; }
    public String getBodyColor() { return bodyColor; }
    public void setBodyColor(String v) { bodyColor = v; }
    public String getBodyColor2() { return bodyColor2; }
    public void setBodyColor2(String v) { bodyColor2 = v; }
    public String getBodyColor3() { return bodyColor3; }
    public void setBodyColor3(String v) { bodyColor3 = v; }
    public String getHairColor() { return hairColor; }
    public void setHairColor(String v) { hairColor = v; }
    public String getEye1Color() { return eye1Color; }
    public void setEye1Color(String v) { eye1Color = v; }
    public String getEye2Color() { return eye2Color; }
    public void setEye2Color(String v) { eye2Color = v; }

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.m_128359_("Race", race); t.m_128359_("Gender", gender); t.m_128359_("HeadBone", headBone);
        t.m_128405_("BodyType", bodyType); t.m_128405_("EyesType", eyesType); t.m_128405_("NoseType", noseType);
        t.m_128405_("MouthType", mouthType); t.m_128405_("HairId", hairId); t.m_128379_("SaiyanTail", hasSaiyanTail);
        t.m_128359_("BodyColor", bodyColor); t.m_128359_("BodyColor2", bodyColor2); t.m_128359_("BodyColor3", bodyColor3);
        t.m_128359_("HairColor", hairColor); t.m_128359_("Eye1Color", eye1Color); t.m_128359_("Eye2Color", eye2Color);
        return t;
    }

    /** Reads the keys present in the tag; absent keys keep their current value. */
    public void load(CompoundTag t) {
        race = str(t, "Race", race); gender = str(t, "Gender", gender); headBone = str(t, "HeadBone", headBone);
        bodyType = num(t, "BodyType", bodyType); eyesType = num(t, "EyesType", eyesType); noseType = num(t, "NoseType", noseType);
        mouthType = num(t, "MouthType", mouthType); hairId = num(t, "HairId", hairId);
        if (t.m_128441_("SaiyanTail")) hasSaiyanTail = t.m_128471_("SaiyanTail");
        bodyColor = str(t, "BodyColor", bodyColor); bodyColor2 = str(t, "BodyColor2", bodyColor2); bodyColor3 = str(t, "BodyColor3", bodyColor3);
        hairColor = str(t, "HairColor", hairColor); eye1Color = str(t, "Eye1Color", eye1Color); eye2Color = str(t, "Eye2Color", eye2Color);
    }

    public void copyFrom(Character o) { load(o.save()); }

    private static String str(CompoundTag t, String k, String d) { return t.m_128441_(k) ? t.m_128461_(k) : d; }
    private static int num(CompoundTag t, String k, int d) { return t.m_128441_(k) ? t.m_128451_(k) : d; }
}
