// Stand-in for DragonMineZ's RaceCharacterConfig (a race's character defaults; DMZ not available here); only what the mod calls.
package com.dragonminez.common.config;

public class RaceCharacterConfig {
    private final Boolean hasGender;
    private final String[] headBones, colors;
    private final int bodyType;

    /** colors: body, body 2, body 3, hair, eye 1, eye 2. */
    RaceCharacterConfig(boolean hasGender, int bodyType, String[] headBones, String... colors) {
        this.hasGender = hasGender; this.bodyType = bodyType; this.headBones = headBones; this.colors = colors;
    }

    public Boolean getHasGender() { return hasGender; }
    public String[] getHeadBones() { return headBones.clone(); }
    public int getDefaultBodyType() { return bodyType; }
    public String getDefaultBodyColor() { return colors[0]; }
    public String getDefaultBodyColor2() { return colors[1]; }
    public String getDefaultBodyColor3() { return colors[2]; }
    public String getDefaultHairColor() { return colors[3]; }
    public String getDefaultEye1Color() { return colors[4]; }
    public String getDefaultEye2Color() { return colors[5]; }
}
