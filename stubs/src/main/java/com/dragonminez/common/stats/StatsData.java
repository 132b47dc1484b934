// Stand-in for DragonMineZ's StatsData (a player's DMZ stats: character and resources; DMZ not available here); only what the mod calls.
package com.dragonminez.common.stats;

import com.dragonminez.common.stats.character.Character;

public class StatsData {
    private final Character character;
    private final Resources resources = new Resources();

    public StatsData(Character character) { this.character = character; }

    /** Stand-in convenience for the host: a plain character of that race and gender. */
    public StatsData(String race, String gender) {
        this(new Character());
        character.setRace(race);
        character.setGender(gender);
    }

    public Character getCharacter() { return character; }
    public Resources getResources() { return resources; }

    public static class Resources {
        private int trainingPoints;
        public int getTrainingPoints() { return trainingPoints; }
        public void setTrainingPoints(int v) { trainingPoints = Math.max(0, v); }
    }
}
