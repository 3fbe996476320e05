import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable
{
  public static Monster[] waveMonsters;

  private int[] monsterArr_x;

  private int[] monsterArr_y;

  public static boolean s1_optfocressint = true;

  public static int seleLevel = 0;

  public static int stageScorePV;

  private static Vector _monsterVector;

  private byte state;

  public static int plagold = 3500;

  private static boolean s1_doundo;

  public static Image _eImage;

  private static int globalFrame;

  private byte gameState = 5;

  private Sprite pabImage;

  private Animation imageLC;

  private static int[] achAch_status = new int[ 13 ];

  public static int s1_pIndex;

  private static int fontHeight = GameCanvas.gameFont.getHeight();

  private boolean s1_locoptionssType = false;

  public static int s1_cardIdx = 0;

  public static int[] phIt = new int[ 7 ];

  private static int s9_pcox = 15;

  private static int waveTotal = 1;

  private int s9_specialAction = 0;

  private byte s9_tiwe = 0;

  private int sItearInte = 0;

  public static int sIteratorIn = 0;

  private static TileMap tiledMap;

  public static int s1_pCox;

  public static int s1_pCoy;

  private static int s1_pCoClickx;

  private static int s1_pCoClicky;

  private int s1_camX;

  private int s1_camY;

  public static int s1_mapWidth = 0;

  public static int s1_mapHeight = 0;

  private int s9_upLvGold;

  private int s3_showCreditsI;

  private int s3_helpMax = 8;

  private String creditsText = "Game Title: Game \u0111\u01b0\u1ee3c upload b\u1edfi mobile-arcade.example. M\u1eddi c\u00e1c b\u1ea1n \u0111\u1ebfn v\u1edbi mobile-arcade.example";

  private int s9_correct;

  private byte exitFlag;

  private int s3_littleButxt = 0;

  private int s3_workInt;

  private int s3_gnIndex = 9;

  private boolean s3_gjshow;

  private static boolean s1_isok = false;

  private int waveInterval = 30;

  private int waveTimer;

  // play time: hours, minutes, seconds
  private int[] i9_upLine = new int[ 3 ];

  private int s9_pcIndex;

  private int s9_towUplen = 9;

  private int s9_pcTime;

  private int frameCounter;

  private int s9_rmbtn;

  private boolean s9_rmisok;

  private int[] s1_intBlueDate = new int[ 21 ];

  private boolean s1_onpcshow;

  private int s1_mshitx;

  private int s1_mshity;

  private boolean s9_isEve = true;

  private int s9_specialActionz;

  public static int stageScore;

  public static int waveNum;

  static byte[] s1_flagBytesva = new byte[ 35 ];

  private String[] s3_help_1;

  private int s3_helpPage;

  private int s3_lineNum;

  private int s3_textH;

  private int s3_boxW;

  private String s0_defph;

  private int[] s0_platerSave;

  private int[] s3_tsninto;

  private int[] s3_tsnintoPV;

  private int[] plag;

  private int[] epag;

  private int[] mag;

  private RecordStore s0_phindexrms;

  private void s3_drawHelp(Graphics g)
  {
    g.setClip(0, 0, 240, 320);
    g.setColor(0x00000000);
    g.fillRect(0, 0, 240, 320);
    s3_help_1 = TextRenderer.splitLines(creditsText, s3_boxW - s3_textH, 0);
    if (s3_help_1 != null)
    {
      s3_lineNum = s3_help_1.length;
      // Page p shows lines p * s3_helpMax onward; with 8 lines per page, page 1 shows lines 8 to
      // 15, or fewer at the end of the text.
      int startLine = s3_helpPage * s3_helpMax;
      int i = 0;
      for (; ((startLine < s3_help_1.length) && (i < s3_helpMax)); startLine++, i++)
      {
        // Rows are spaced by the font height plus 2 px, starting at y 53.
        TextRenderer.drawText(g, s3_help_1[ startLine ], 20, 53 + i * (fontHeight + 2), 0, -1, 20);
      }
      System.out.println(new StringBuffer("startLine =").append(startLine).append(",allPages ").append(s3_lineNum).toString());
      g.setColor(-1);
      g.drawString("Trò chơi trên", 120, 5, 17);
      // Page count: 20 lines at 8 per page gives 20 / 8 = 2, which is below 8, so 3 pages are
      // shown.
      g.drawString(new StringBuffer("<<  ").append(s3_helpPage + 1).append(" / ").append((s3_lineNum / s3_helpMax < s3_helpMax) ? (s3_lineNum / s3_helpMax + 1) : s3_lineNum / s3_helpMax).append("  >>").toString(), 120, 300, 17);
      g.drawString("Quay trở lại", 238, 318, 40);
    }
  }

  private void s1_bonusGold()
  {
    // Only switches to menu 3 when s1_locoptionssType is set; a failure is printed and the current
    // screen stays.
    if (s1_locoptionssType)
    {
      try
      {
        switchToMenu(( byte ) 3);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  private static void loadImageCG()
  {
    ImageLoader.releaseImage("/menu_1.png");
    ImageLoader.releaseImage("/menu_2.png");
    ImageLoader.releaseImage("/menu_6.png");
    ImageLoader.releaseImage("/menu_4.png");
    ImageLoader.releaseImage("/menu_5.png");
  }

  private void s3_keyP(int key)
  {
    switch (exitFlag)
    {
      case 0:
        if (((getnl(key) & 0x20) != 0) || ((getnl(key) & 0x10) != 0))
        {
          try
          {
            s0_openRms();
            if (s0_phindexrms.getNumRecords() > 0)
            {
              // The store is closed before it is reopened under s0_defph.
              s0_phindexrms.closeRecordStore();
              // restore the saved game
              try
              {
                s0_phindexrms = RecordStore.openRecordStore(s0_defph, true);
                if (s0_phindexrms.getNumRecords() > 0)
                {
                  byte[] data = s0_phindexrms.getRecord(1);
                  System.out.println("Ghi");
                  s0_phindexrms.closeRecordStore();
                  ByteArrayInputStream bais = new ByteArrayInputStream(data);
                  DataInputStream dis = new DataInputStream(bais);
                  // Fields are read in a fixed order and must match the order in which the record
                  // was written; adding, removing or reordering one shifts everything after it.
                  s9_correct = dis.readInt();
                  int achievementsDatel = dis.readInt();
                  seleLevel = dis.readInt();
                  plagold = dis.readInt();
                  s1_cardIdx = dis.readInt();
                  s9_pcox = dis.readInt();
                  gameState = dis.readByte();
                  // The saved byte must still be read so every later field stays aligned in the
                  // stream; its value is discarded and play always resumes in state 1.
                  gameState = 1;
                  s1_optfocressint = dis.readBoolean();
                  waveTimer = dis.readInt();
                  stageScore = dis.readInt();
                  sIteratorIn = dis.readInt();
                  sItearInte = dis.readInt();
                  waveTotal = dis.readInt();
                  waveNum = dis.readInt();
                  s1_isok = dis.readBoolean();
                  s9_upLvGold = dis.readInt();
                  s3_showCreditsI = dis.readInt();
                  s9_isEve = dis.readBoolean();
                  s1_mshitx = dis.readInt();
                  s1_mshity = dis.readInt();
                  s1_camX = dis.readInt();
                  s1_camY = dis.readInt();
                  s1_pCoClickx = dis.readInt();
                  s1_pCoClicky = dis.readInt();
                  s1_pCox = dis.readInt();
                  s1_pCoy = dis.readInt();
                  // Each tower takes an x,y pair here, so three towers need 6 ints, while the two
                  // parallel arrays hold one value per tower.
                  s0_platerSave = new int[ achievementsDatel << 1 ];
                  s3_tsninto = new int[ achievementsDatel ];
                  s3_tsnintoPV = new int[ achievementsDatel ];
                  for (int i = 0; i < achievementsDatel; i++)
                  {
                    s0_platerSave[ i << 1 ] = dis.readInt();
                    s0_platerSave[( i << 1 ) + 1] = dis.readInt();
                    s3_tsninto[ i ] = dis.readInt();
                    s3_tsnintoPV[ i ] = dis.readInt();
                  }
                  // Subtraction binds tighter than the shift, so this is (sItearInte -
                  // sIteratorIn) * 2: with 10 and 4 the array holds 12 ints, one x,y pair per
                  // pending monster.
                  plag = new int[ sItearInte - sIteratorIn << 1 ];
                  epag = new int[ sItearInte - sIteratorIn ];
                  mag = new int[ sItearInte - sIteratorIn ];
                  for (int i = 0; i < sItearInte - sIteratorIn; i++)
                  {
                    plag[ i << 1 ] = dis.readInt();
                    plag[( i << 1 ) + 1] = dis.readInt();
                    epag[ i ] = dis.readInt();
                    mag[ i ] = dis.readInt();
                    System.out.println(new StringBuffer("T\u1ea3i, x").append(plag[ i << 1 ]).append(",y").append(plag[( i << 1 ) + 1]).append(",type").append(epag[ i ]).append(",level").append(0).append(",direction").append(0).append(",hp").append(mag[ i ]).append("ib").append(s3_showCreditsI).toString());
                  }
                  // These loops read exactly 13 and 21 ints, so resizing achAch_status or
                  // s1_intBlueDate changes the save layout.
                  for (int i = 0; i < achAch_status.length; i++) {
                    achAch_status[ i ] = dis.readInt();
                  }
                  for (int i = 0; i < s1_intBlueDate.length; i++) {
                    s1_intBlueDate[ i ] = dis.readInt();
                  }

                  bais.close();
                  dis.close();
                  s0_phindexrms.closeRecordStore();
                }
                else
                {
                  System.out.println("Không có hồ sơ");
                }
              }
              catch (Exception err)
              {
                err.printStackTrace();
              }

              // These sizes come from s0_towGold at the restored seleLevel, so this block has to
              // run after the record has been read.
              _monsterVector = new Vector(s0_towGold[ seleLevel ][ 0 ]);
              waveMonsters = new Monster[ s0_towGold[ seleLevel ][ 1 ] ];
              monsterArr_x = new int[ s0_towGold[ seleLevel ][ 1 ] ];
              monsterArr_y = new int[ s0_towGold[ seleLevel ][ 1 ] ];
              tiledMap.active = true;
              // s1_cardIdx from the save indexes phIt, so it must be below 7.
              phIt[ s1_cardIdx ] = 1;
              _eImage = ImageLoader.getImage("/n1.png");

              if (s1_optfocressint)
              {
                tiledMap.load("/map1.bin");
              }
              else
              {
                tiledMap.load(
                        new StringBuffer("/map")
                                .append(seleLevel)
                                .append(".bin")
                                .toString());

              }
              // Shifting by 4 multiplies by 16, so tiles are 16 px: 15 columns give a 240 px map.
              // The division by 16 when building a tower turns click pixels back into tiles on the
              // same grid.
              s1_mapWidth = ( TileMap.cols[ 0 ] << 4 );
              s1_mapHeight = ( TileMap.rows[ 0 ] << 4 );
              initGates();
              restoreTowers(s0_platerSave, s3_tsninto, s3_tsnintoPV);
              spawnBatch(plag, epag, mag);
              System.out.println(
                      new StringBuffer("CConstants.PASS_WIDTH ")
                              .append(s1_mapWidth)
                              .append("CConstants.PASS_HEITHG ")
                              .append(s1_mapHeight)
                              .toString());
              switchToMenu(( byte ) 9);
            }
            else
            {
              // No saved record: exitFlag 1 waits for bit 0x40 before returning to state 0.
              exitFlag = 1;
            }
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
        else if ((getnl(key) & 0x40) != 0) {
          switchToMenu(( byte ) 3);
        }
        break;
      case 1:
        if ((getnl(key) & 0x40) != 0) {
          exitFlag = 0;
        }
        break;
    }
  }

  private void s3_drawAchievements(Graphics g)
  {
    drawClippedRegion(g, ImageLoader.getImage("/pause.png"), 0, 0, ImageLoader.getImage("/pause.png").getWidth(), ImageLoader.getImage("/pause.png").getHeight(), 0, 0, 0, 0);
    // The strip stacks 13 equal rows, one per achAch_status entry, so i + s3_workInt must stay
    // below 13.
    int achHei = ImageLoader.getImage("/chengjiu_1.png").getHeight() / 13;
    g.setClip(0, 40, 240, 237);
    for (int i = 0; i < s3_gnIndex; i++)
    {
      drawClippedRegion(g, ImageLoader.getImage("/chengjiu_1.png"), 0, (i + s3_workInt) * achHei, ImageLoader.getImage("/chengjiu_1.png").getWidth(), achHei, 0, 55, 63 + i * 25, 3);
      // The top half of chengjiu_2 marks an unlocked entry (status 1); any other value shows the
      // bottom half.
      drawClippedRegion(g, ImageLoader.getImage("/chengjiu_2.png"), 0, (achAch_status[ i + s3_workInt ] == 1) ? 0 : (ImageLoader.getImage("/chengjiu_2.png").getHeight() / 2), ImageLoader.getImage("/chengjiu_2.png").getWidth(), ImageLoader.getImage("/chengjiu_2.png").getHeight() / 2, 0, 185, 63 + i * 25, 3);
    }

    drawClippedRegion(g, ImageLoader.getImage("/chengjiu_5.png"), 0, 0, ImageLoader.getImage("/chengjiu_5.png").getWidth(), ImageLoader.getImage("/chengjiu_5.png").getHeight(), 0, 55, 63 + s3_littleButxt * 25, 3);
    int index = s3_workInt + s3_littleButxt;
    if (s3_gjshow)
    {
      drawClippedRegion(g, ImageLoader.getImage("/chengjiu_4.png"), 0, 0, ImageLoader.getImage("/chengjiu_4.png").getWidth(), ImageLoader.getImage("/chengjiu_4.png").getHeight(), 0, 120, 136, 3);
      drawClippedRegion(g, ImageLoader.getImage("/chengjiu_1.png"), 0, index * achHei, ImageLoader.getImage("/chengjiu_1.png").getWidth(), achHei, 0, 120, 98, 3);
      // Multiplication binds before the shift, so each row of this strip is 2 * achHei tall; an
      // unlocked entry shows the whole row, a locked one only its top half.
      drawClippedRegion(g, ImageLoader.getImage("/chengjiu_3.png"), 0, index * achHei << 1, ImageLoader.getImage("/chengjiu_3.png").getWidth(), (achAch_status[ index ] == 1) ? achHei << 1 : achHei, 0, 120, 136, 3);
    }
  }

  private void s9_allStyle()
  {
    // This fires once every 1000 / Config.fps increments of frameCounter; with fps 20 that is
    // every 50th increment. frameCounter only advances in state 1, so the play clock and the
    // tick-based timers stop in every other state.
    if (frameCounter % (1000 / Config.fps) == 1)
    {
      i9_upLine[ 2 ] += 1;
      // Seconds carry into minutes at 60, and minutes carry into hours at 60.
      if (i9_upLine[ 2 ] / 60 == 1)
      {
        i9_upLine[ 1 ] += 1;
        i9_upLine[ 2 ] = 0;
      }
      if (i9_upLine[ 1 ] / 60 == 1)
      {
        i9_upLine[ 1 ] = 0;
        i9_upLine[ 0 ] += 1;
      }
    }
    switch (gameState)
    {
      default:
        break;
      case 0:
        // The banner slides in by s9_towUplen (9) per frame. From 0 it reaches 126 on the 14th
        // step and is clamped to 120, and that frame is recorded.
        if (s9_pcIndex < 120)
        {
          s9_pcIndex += s9_towUplen;
          if (s9_pcIndex > 120)
          {
            s9_pcIndex = 120;
            s9_pcTime = globalFrame;
          }
        }
        else
        {
          // The banner holds for 20 frames, then slides on past 300. It replays with s9_tiwe = 1
          // if s9_specialAction is set; otherwise its images are freed and play starts.
          if (globalFrame - s9_pcTime >= 20)
          {
            if (s9_pcIndex <= 300)
            {
              s9_pcIndex += s9_towUplen;
            }
            else if (s9_specialAction != 0)
            {
              s9_specialAction = 0;
              s9_tiwe = 1;
              s9_pcIndex = 0;
            }
            else
            {
              ImageLoader.releaseImage("/begin.png");
              ImageLoader.releaseImage("/begin_1.png");
              ImageLoader.releaseImage("/ui_num_2.png");
              s9_tiwe = 0;
              s9_pcIndex = 0;
              waveTimer = 0;
              gameState = 1;
            }
          }
          else
          {
            // Pins the banner at 120 while the hold time runs.
            s9_pcIndex = 120;
          }
        }
        break;
      case 1:
        // When s1_optfocressint is set, frameCounter stands still until flag byte 27 is 1.
        if ((!s1_optfocressint) || (s1_flagBytesva[ 27 ] == 1)) {
          frameCounter += 1;
        }

        // The wave countdown only runs when waveNum equals sItearInte or stageScore is 0.
        if (((waveNum == sItearInte) || (stageScore == 0)) && (frameCounter % (1000 / Config.fps) == 1))
        {
          // A new wave starts once waveTimer reaches waveInterval (30 ticks). Under
          // s1_optfocressint, flag byte 28 holds the timer at 0.
          if (waveTimer == waveInterval)
          {
            s1_isok = true;
            s9_waveThisUp();
          }
          else if (s1_optfocressint)
          {
            if (s1_flagBytesva[ 28 ] == 1)
            {
              waveTimer = 0;
            }
            else
            {
              waveTimer += 1;
            }
          }
          else
          {
            waveTimer += 1;
          }
        }
        if (Config.skillFlag == 1)
        {
          switch (s1_cardIdx)
          {
            case 0:
              if (frameCounter % (1000 / Config.fps) == 1)
              {
                s9_specialActionz += 1;
              }
              // The card 0 skill lasts 8 ticks and the card 4 skill 2 ticks before skillFlag
              // clears.
              if (s9_specialActionz == 8)
              {
                s9_specialActionz = 0;
                Config.skillFlag = 0;
              }
              break;
            case 2:
              // The card 2 skill stays armed until s1_doundo is set, then builds once at the
              // clicked tile.
              if (s1_doundo)
              {
                state = 2;
                buildTower(s1_pCoClickx / 16, s1_pCoClicky / 16, false, true, 0, true);
                Config.skillFlag = 0;
              }
              else
              {
                state = 0;
              }
              break;
            case 3:
              s1_onpcshow = true;
              // The card 3 skill loads its animation once and clears skillFlag on the same frame.
              pabImage = ImageLoader.loadSprite("/a/dabaozha.dat");
              imageLC = new Animation();
              imageLC.init(2, pabImage);
              Config.skillFlag = 0;
              break;
            case 4:
              if (frameCounter % (1000 / Config.fps) == 1)
              {
                s9_specialActionz += 1;
              }
              if (s9_specialActionz == 2)
              {
                s9_specialActionz = 0;
                Config.skillFlag = 0;
              }
              break;
          }
        }

        if (s9_rmisok)
        {
          // s9_rmbtn steps every third globalFrame and resets after passing 5, so the effect lasts
          // about 18 frames.
          if (globalFrame % 3 == 0)
          {
            s9_rmbtn += 1;
          }
          if (s9_rmbtn > 5)
          {
            s9_rmbtn = 0;
            s9_rmisok = false;
          }
          System.out.println(new StringBuffer("==").append(s9_rmisok).append("---").append(s9_rmbtn).toString());
        }
        break;

      case 3:
        break;

      case 4:
        if (s9_pcIndex < 120)
        {
          s9_pcIndex += s9_towUplen;
          if (s9_pcIndex > 120)
          {
            s9_pcIndex = 120;
            s9_pcTime = globalFrame;
          }
        }
        else if (globalFrame - s9_pcTime > 60)
        {
          ImageLoader.releaseImage("/begin.png");
          ImageLoader.releaseImage("/begin_2.png");
          s9_pcIndex = 0;
          s9_browningYiU();
          gameState = 0;
          switchToMenu(( byte ) 3);
        }
        break;
    }
  }
}
