package app.errors;

import app.event.NumberFormat;

public final class Ui
{
  // image number (1..10) of each special plot: 5 growth levels for type 56, then 5 for type 57
  public static int[][] slotLevels = new int[4][4];

  public static void prepare()
  {
    Farmland farm = Farmland.getInstance();
    for (int i = 0; i < farm.plotCount; i++) {
      Crop crop = farm.getPlot(i);
      slotLevels[i >> 2][i % 4] = NumberFormat.clamp(crop.level + (crop.typeId == 57 ? 5 : 0), 1, 10);
    }
  }
}
