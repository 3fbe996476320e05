/*
 * Checks the gold of the tower on key 3, whose price is Config.towerPrice[1]. Building takes the
 * full price, and selling refunds half of it. With hero 6 the build costs 200 less, and the sale
 * brings gold back to its level before the build.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PriceTest extends Phone {
    @Test
    public void buildTakesThePriceAndSaleRefundsHalfOrTheHeroSixDiscount() throws Exception {
        toMenu();
        toPlay(0, 0);
        int gold = GameCanvas.gold;
        build('3');
        assertEquals(gold - Config.towerPrice[1], GameCanvas.gold);
        key('5', 1);
        key('#', 1);
        frames(10);
        assertEquals(gold - Config.towerPrice[1] / 2, GameCanvas.gold);
        quitToMenu();
        toPlay(0, 6);
        gold = GameCanvas.gold;
        build('3');
        assertEquals(gold - Config.towerPrice[1] + 200, GameCanvas.gold);
        key('5', 1);
        key('#', 1);
        frames(10);
        assertEquals(gold, GameCanvas.gold);
    }
}
