import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Implementing Runnable lets the canvas serve as a thread's body. Being final, it cannot be
 * subclassed.
 */
public final class GameCanvas extends Canvas implements Runnable {
  /**
   * Public and static, so one value is shared by every GameCanvas and any class can read or
   * overwrite it.
   */
  public static int score;
  /**
   * Element 0 is an empty string, so the 43 non-empty texts sit at indices 1 to 43, and index 0
   * yields no text rather than failing. The array is static, so every instance shares it.
   */
  private static String[] messages = {""
	,"Đây có phải là thực sự đầu tiên của bạn, rất lo lắng, phải không?"
	,"May mắn thay, nơi, địa hình phức tạp và chỉ là một hình chữ U-đơn giản ngã tư."
	,"Sử dụng hợp lý tiền của bạn, tập trung vào việc bảo vệ lối vào và gần các cơ sở"
	,"Chúc các bạn may mắn."
	,"Đủ điều kiện như là một chỉ huy mới, trước khi chỉ cần làm ấm nó, đây là trận chiến thực sự đầu tiên của bạn."
	,"Theo địa hình, kẻ thù xâm nhập vị trí của chúng tôi từ phía trên, ở vùng cao nguyên rộng lớn của tập trung rất nhiều quốc phòng, cần phải có kết quả tốt."
	,"Lưu ý để bổ sung và tăng cường các tháp pháo, chiến thắng phải là không có vấn đề."
	,"Dưới đây là những kẻ thù phải phân chia lực lượng của chúng tôi để thúc đẩy các thung lũng hẹp."
	,"May mắn thay, tuy nhiên, các vùng cao nguyên phân phối quốc phòng sẽ không được quá hạn chế."
	,"Giữa các vùng cao nguyên nên là một ưu tiên xây dựng của khu vực."
	,"Cũng là một nhu cầu chiến trường của các hoạt động hai làn xe."
	,"Chiến trường rộng lớn, Tây Nguyên tương đối rộng."
	,"Kẻ thù cuối cùng tập trung ở dưới cùng của vượt qua, không thể đủ khả năng để được cẩu thả."
	,"Có, bạn có thể thấy, đây là một sự phân kỳ điển hình."
	,"Có muốn giữ ở đây, chúng ta phải chú ý đến việc xuất khẩu, nhập khẩu triển khai."
	,"Việc sử dụng thận trọng các khoản tiền của bạn được nhắm mục tiêu."
	,", Hẻm núi hẹp, quanh co, đây là nơi hoàn hảo cho một cuộc phục kích."
	,"Gần cơ sở của ngã ba có thể phân tâm một phần của đám cháy."
	,"Tuy nhiên, miễn là việc triển khai chặt chẽ, kẻ thù không."
	,"Điều này thách thức của bạn trong hai cơ sở tại cùng một thời gian bị đe dọa bởi con quái vật."
	,"Không có vấn đề gì một mùa thu thành phố, chúng tôi sẽ có được đốt cháy."
	,"Để đưa ra một cái bánh và ăn nó."
	,"Cuộc chiến tranh này, tôi sợ hơn trước rất khó khăn."
	,"Mặc dù bạn có cùng một lúc giữ hai cơ sở, nhưng chắc chắn không bị mất người trong hẻm núi này."
	,"Lối vào là chắc chắn vị trí quan trọng nhất, nhưng làm đối phương không nhìn thấy nhẹ."
	,"Một thung lũng xoắn ốc, các bề mặt có vẻ rất dễ dàng."
	,"Nhưng không dùng nó nhẹ, dám Kenyinggutou thường con chó điên rồ nhất."
	,"Nghi ngờ đồ nội thất nơi tháp pháo không, sử dụng hợp lý của nó."
	,"Sự kết thúc của các thung lũng quanh co là cơ sở của chúng tôi."
	,"Địa hình không phải là khó khăn để nắm bắt, bố trí phân đoạn của đám cháy, làm suy yếu dần của đối phương."
	,"Một chiến trường đầy đủ của các biến, các ngã ba trên đường đi rất nhiều."
	,"Tổng cộng có hai bảo vệ cơ sở, bất kể bên nào có thể không được đưa nhẹ."
	,"Thu giữ các lối vào Tây Nguyên, tập trung hỏa lực của họ chống lại kẻ thù."
	,"Cuộc chiến lần lượt để kiểm tra khả năng ra quyết định của bạn."
	,"Con đường quanh co và ngã ba để tạo thành một khó khăn để tập trung so với diện tích của đối phương."
	,"Đừng bỏ qua bất kỳ khu vực nào, triển khai, để được chu đáo."
	,"Một hẻm núi, dài lạnh, kẻ thù sẽ tấn công ở trên và dưới hai cơ sở."
	,"Nhiều hơn và mạnh hơn kẻ thù, nâng cấp tháp pháo tiên tiến cùng một lúc, chú ý đến một trận đấu hợp lý."
	,"Để thực hiện các quyết định về."
	,"Tập trung vào triển khai có căn cứ? Có lẽ chỉ có Thiên Chúa biết."
	,"Đây là trận chiến cuối cùng, kẻ thù đã được ra trong lực lượng."
	,"Đánh bại họ, hoặc họ tiêu diệt."
	,"Số phận của nhân loại nằm trong tay của bạn."
  };
  private int[] levelData;
  private int currentLevel;
  private boolean paused3;
  private boolean dialogShown;
  private boolean playingSequence;
  private boolean showingLogo;
  private boolean askingSound;
  private int sceneFrame;
  private Image backgroundImage;
  private Image soundAskImage;
  private Image backdrop;
  private Image[] logoFrames;
  private int backdropWidth;
  /**
   * Static, so the count carries over across instances rather than restarting with each new
   * canvas.
   */
  private static int frameCount = 0;
  private Image bulletImage;
  private Image buttonImage;
  private int backdropHeight;
  private int[] columnX;
  private int[] speedTable;
  private int[] columnKeys;
  private int logoY;
  /**
   * Static and not final. It starts at 40, and a change applies to all instances.
   */
  private static int spawnInterval = 40;
  private int[][] mapGrid;
  /**
   * These static images outlive any single canvas and stay referenced until they are reassigned.
   */
  private static Image backgroundImage2;
  private static Image iconImage;
  /**
   * Starting size of 240 by 320. Width and height are static and not final, so an assignment
   * changes them for every instance.
   */
  private static int canvasWidth = 240;
  private static int canvasHeight = 320;
}
