import org.junit.Test;

public class HandTest {
    static String s() {
        StringBuilder b = new StringBuilder();
        b.append("stg=").append(GameCanvas.subStage).append(" v=").append(GameCanvas.variant)
         .append(" cur=").append(GameCanvas.cursor).append(" sc=").append(GameCanvas.secondaryCursor)
         .append(" tc=").append(GameCanvas.tertiaryCursor).append(" si=").append(GameCanvas.sceneIndex)
         .append(" act=").append(GameCanvas.currentLevelIndex).append(" pot=").append(GameCanvas.slotIndex)
         .append(" call=").append(GameCanvas.slotCount).append(" st=").append(GameCanvas.slotTimer)
         .append(" D=").append(GameCanvas.itemSelected).append(" sb=").append(GameCanvas.itemPage).append(" bb=").append(GameCanvas.itemState)
         .append(" ff=").append(GameCanvas.firstFinisher).append(" bust=").append(GameCanvas.bustFlag).append(" [");
        int sum = GameCanvas.slotIndex;
        if (GameCanvas.players != null) for (PokerBot p : GameCanvas.players) if (p != null) {
            b.append(p.getStack()).append(p.allowRaise ? "F" : "").append(p.showdown ? "X" : "").append("/").append(p.takenStep).append(" ");
            sum += p.getStack();
        }
        return b.append("] sum=").append(sum).toString();
    }
    @Test
    public void probe() {
        GameDriver.startToMenu();
        GameDriver.press(GameDriver.FIRE);
        String last = "";
        long t0 = System.currentTimeMillis();
        long end = t0 + 60000;
        while (System.currentTimeMillis() < end) {
            String now = s();
            if (!now.equals(last)) { System.out.println((System.currentTimeMillis() - t0) + " " + now); last = now; }
            if (GameCanvas.screenState != 3 || GameCanvas.subStage != 2) { GameDriver.sleep(30); continue; }
            PokerBot h = GameCanvas.players[GameCanvas.randomValue];
            if (GameCanvas.variant == 4 && GameCanvas.currentLevelIndex == GameCanvas.randomValue && GameCanvas.tertiaryCursor == 1 && !GameCanvas.raceFinished && GameCanvas.sceneIndex > 0) {
                int toCall = GameCanvas.slotCount - h.takenStep;
                System.out.println("HUMAN si=" + GameCanvas.sceneIndex + " toCall=" + toCall);
                GameDriver.press(toCall <= 40 ? GameDriver.LEFT : GameDriver.DOWN);
            } else if (GameCanvas.variant == 6 && GameCanvas.currentLevelIndex != GameCanvas.randomValue) {
                GameDriver.press(GameDriver.RIGHT);
            } else if (GameCanvas.variant == 5 || GameCanvas.variant == 10) {
                GameDriver.sleep(300);
                if (GameCanvas.variant == 5 || GameCanvas.variant == 10) GameDriver.press(GameDriver.FIRE);
            }
            GameDriver.sleep(30);
        }
    }
}
