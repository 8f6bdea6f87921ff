/*
 * Holds the game's dialogue as public constant string arrays that other classes read by field name
 * and index. Each text entry starts with a one-letter prefix, "L" or "R", then a space and the
 * text. The bare entries "C" and "E" carry no text. Every array not indexed by character slot ends
 * with "E", and only openingScript, stage4Script and stage5Script put a "C" just before it. The
 * character-indexed arrays share one seven-slot order. Epilogue entries alone have no prefix. Line
 * breaks are written in as \n, so every entry is finished display text.
 */
package jp.pelbetia.onsen_mahjong_r;

public class DialogueScripts {
    //OPENING
    public final static String[] openingScript={
            "R 第二回蔵玉温泉麻雀の開催ですー!\n選手からの意気込みをどうぞ～!",
            "C",
            "E"
    };
    /**
     * This has exactly seven entries and is indexed by character slot. The same slot order is used
     * in stage4ByChara, gameClearByChara and epilogues, so adding,
     * removing or reordering an entry shifts every character in all four arrays.
     */
    public final static String[] openingByChara={
            "L ちゃちゃ～っと、メガマックス！！\n！",
            "L あの、その、、、が、がんばります\n(＞д＜)",
            "L 弱っそうなメンバーだし、かるーく\n優勝だぜ！！",
            "L うーん。人数合せで呼ばれたけど、\n、、出来るところまでやりたいと思\nいます。",
            "L おねぇちゃん達、強そう・・・手加\n減してね(=＾・ω・＾)ﾉ",
            "L ダミー",
            "L ぼっーーーーーーーーーーーーー。"
    };
    /**
     * Fifteen pairing scripts follow, variantScript0 through variantScript14. Each ends with a
     * lone "E" and none contains "C". Wrapped text breaks by hand; the third entry here breaks
     * after 16 characters, so editing a line means moving its \n as well.
     */
    public final static String[] variantScript0={
            "L ・・・じぃーーー",
            "R な、なんでしょうか（O△O；",
            "L 地味・・・なんでこんな子がセンタ\nーキャラなの？",
            "L 見る目がないなぁー！なるの方がセ\nンター向きじゃないかなー？",
            "R な、なんの話ですか！？！？",
            "L ま、この勝負は楽勝だね！地味子、\n勝負っ！",
            "E"
    };
    /**
     * Consecutive entries can share a prefix, as the third through fifth "L" entries do here. Each
     * entry therefore states its own prefix, with no implied alternation.
     */
    public final static String[] variantScript1={
            "R ぼーーーーーー",
            "L ・・・Σ(ﾟдﾟ；)・・・め、メガマ\nーックス超えてるッ！",
            "L か、かわいいいーーーーー",
            "L なにそのタオルの巻き方ッ！",
            "L なるに教えてぇ！！！",
            "R ぼーーーーーー",
            "L 温泉麻雀で勝ったら教えて、、、\n約束だょ？",
            "E"
    };
    /**
     * The fourth entry's break leaves a single "・" on its second line, so a wrapped line may hold
     * only the last character of a sentence.
     */
    public final static String[] variantScript2={
            "L な、なるちゃん・・・。",
            "R なに？よんちゃん。",
            "L えっとね…なんか間違ってない？",
            "L リアルはそうかもしれないけど・・\n・",
            "L これゲームだし、、、ちゃんと水着\nかロングタオルで隠した方が・・・",
            "R 別に女の子だけだし大丈夫だょ～w\nところでゲームって何？",
            "L えっとね・・・うんとね・・・",
            "R とりあえず、よんちゃん麻雀やちゃ\nお≧д≦)",
            "E"
    };
    /**
     * The sixth and seventh entries are two "R" lines back to back before the closing "L" line.
     */
    public final static String[] variantScript3={
            "L ・・・・・・",
            "R ぼーーーーー",
            "L ・・・・・・",
            "R ぼーーーーー",
            "L ・・・麻雀、勝てそうかな？",
            "R オドオドしているキャラにマケルワ\nケナイです。",
            "R ※三朝が喋ってるシーンはここだけ\n(湯の神)",
            "L しゃ、しゃべったーーー！",
            "E"
    };
    /**
     * The sixth entry's text opens with a symbol rather than a letter, yet it still keeps the "R "
     * prefix and a single space.
     */
    public final static String[] variantScript4={
            "L そのプロモーション！！今度、スポ\nーツ麻雀で勝負しようぜ！！",
            "R はぁ↓(ﾟДﾟ#)ナノ意味わかんない\nし！",
            "L この筋肉、、、スポーツ麻雀に向い\nてると思うんだけどなー",
            "R ちょっどこを触っ、、、な、なるは\n温泉麻雀一筋だって！！",
            "L ・・・しかも、この肌質感モチモチ\nだぜ！！",
            "R ％”＃＆χ＠＝＊Q＃T￥t・・・",
            "E"
    };
    /**
     * The first entry's break leaves only "！" on the second line, the same pattern as slot 0 of
     * openingByChara.
     */
    public final static String[] variantScript5={
            "L 私の走りに付いてくるこの気配はッ\n！",
            "R にこだよーーー",
            "L にこちゃん！！これまた驚異の新人\n現るだなー",
            "L うちの高校に入って一緒にスポーツ\n麻雀で全国を狙おうぜ！！",
            "R 高校？もう、卒業したよ、あきほお\nねぇちゃん(=＾・ω・＾)v",
            "L www冗談がうまいねーにこちゃんw",
            "R ？",
            "L 本当なの！！！！",
            "E"
    };
    /**
     * The second and third entries are both "R" lines. After them the script alternates "L" and
     * "R" again.
     */
    public final static String[] variantScript6={
            "L 本が大好きですっ！暇があれば、読\nんでますッ！！",
            "R 体が動かすのが大好きだぜ！本読ん\nでる時間があるなら運動だ！！",
            "R 本なんか読んで引き篭ってたらカビ\nが生えちまうぜ！",
            "L か、カビィィィィ！？そんなーーー\n（T△T)",
            "R だから、地味子なんて言われるんだ\nぜ！！",
            "L う～ッ引き篭りの力、見せてあげる\nよ(＞△＜)/",
            "E"
    };
    /**
     * The ninth entry holds two \n breaks, so a single entry spans three display lines. The fourth
     * and fifth entries are consecutive "R" lines, as are the last "R" pair before the final "L"
     * line.
     */
    public final static String[] variantScript7={
            "L タイトル【男祭り～見よ私の筋肉～】",
            "R （Σ(ﾟдﾟlll)ひかりさん・・・\nブックカバー外れてる・・・）",
            "L ペラッ・・・ふふふ(*´∀｀*)",
            "R （ひ、ひかりさん！す、すごいニヤ\n顔Σ(ﾟдﾟ；))",
            "R （ど、どうしよう・・・オドオド）",
            "L あれ？よんちゃんさん？どうしたの\n？",
            "R えっっと・・・そのですね・・・そ\nのブックが・・・",
            "L この本？あっ！よんちゃんさんも興\n味があるんですね(*´∀｀*)",
            "L どうぞッ貸しますッ！貸しますッ！\n今度、感想聞かせてくださいね\n(*´∀｀*)",
            "R えっ、ちがっ・・・あ・・・うーー\nー(TдT)",
            "R (あんな笑顔じゃ、断れないよ\n(＞д＜))",
            "L (ふふふ・・・これで筋肉愛好フレ\nが増えたわ・・・）",
            "E"
    };
    /**
     * This script has six text lines plus "E", as variantScript0, variantScript4, variantScript6
     * and variantScript9 also do.
     */
    public final static String[] variantScript8={
            "L ひかりちゃんーーー（・ω・)ノ",
            "R あ、にこちゃんも来てたんだね\n・△・)b",
            "L いつもながら地味だね（・ω・）ノ\n名前負けしてるよw",
            "R にこちゃんも猫かぶりに磨きがかか\nってるね＃・△・）年増のくせにw",
            "L えへへっ（＾ω＾#）",
            "R ふふふっ（＾△＾#）",
            "E"
    };
    /**
     * The fourth entry contains two breaks and shows as three lines.
     */
    public final static String[] variantScript9={
            "L にゃーーーかわいいッ！！その髪飾り\nが欲しい欲しいーーー",
            "R えっえっえっ(ﾟдﾟ；)",
            "L よんちゃん！！それを頂戴！！！",
            "R あげてもいいんですけど、、、じ、\n実は取れないんですょ・・・\nこの髪飾り(ﾟдﾟ；)",
            "L それじゃ～無理やり切り取ればいい\nかにゃ？",
            "R ・・・きゃ～～（（＞д＜））",
            "E"
    };
    /**
     * Its eight text entries alternate strictly from "L" to "R".
     */
    public final static String[] variantScript10={
            "L ぼーーーー",
            "R ミササおねぇちゃんー何をしてるの\nにゃ？？？",
            "L ぼーーーー",
            "R にゃ～？（；oωo)",
            "L ぼーーーー",
            "R お、おねぇちゃん、そろそろ麻雀始\nめるよ(=＾・ω・＾=）",
            "L （こくん）",
            "R (ちょっと、ミササおねぇちゃん\n苦手かも・・・(＝ω＝；））",
            "E"
    };
    /**
     * After strict alternation, the last two text entries are both "R".
     */
    public final static String[] variantScript11={
            "L ぼーーーーー",
            "R ・・・おーい、ミサキチ！",
            "L ぼーーーーー",
            "R ・・・ミサキチ！！温泉卓球麻雀や\nろうぜッ！！",
            "L ぼーーーーー",
            "R ・・・ミサキチ？？？",
            "L ぼーーーーー",
            "R な、なんだと・・・！！！",
            "R め、目を開けたまま寝てる！！！",
            "E"
    };
    /**
     * The ninth entry wraps after 17 characters, so wrap width is not fixed at 16 across the
     * scripts.
     */
    public final static String[] variantScript12={
            "L ニコだよ～（・ω・)ノ",
            "R なるの対戦相手はだれかな？",
            "L にこだよ～（・ω・)ノ",
            "R ………",
            "R なるの対戦相手はぁ…？",
            "L にこだって！（＃・ω・)ノ",
            "R えっ？ミクロっ子？",
            "L うー…なんか小さいって言われてる↓↓↓",
            "L 麻雀でただのチビじゃないことを証明\nするもん！ヾ(=｀・ω・´=)ﾉ",
            "R わわっテラ元気っ子だなぁ～！よしッ\nなるが勝負してやるょ！",
            "E"
    };
    /**
     * Its ten text entries alternate strictly "L", "R", starting with "L".
     */
    public final static String[] variantScript13={
            "L ただいま！参上！",
            "R ひぃ！∑(０д０lll)",
            "L ・・・・・・・・・",
            "R よ、よろしくお願いします(どきどき）",
            "L わっ！！",
            "R きゃーΣヾ(×д×)ﾉ",
            "L ・・・・・・・・・",
            "R な、なんなんですか～（＞д＜）",
            "L かわいらしいものを見ると、弄っちゃ\nうよねｗ",
            "R も、ものッ∑(０д０lll)",
            "E"
    };
    /**
     * This is the last pairing script. Its fourth and fifth entries, and its ninth and tenth, are
     * consecutive "R" lines.
     */
    public final static String[] variantScript14={
            "L ぼーーーー",
            "R ミササさんお待たせしました！",
            "L ぼーーーー",
            "R あ、ミササさんも今、来たばかりなん\nですか(*´∀｀*)",
            "R よかった～何してたんですか？",
            "L ぼーーーーー",
            "R 温泉に入って、いちご牛乳を飲んでたん\nですね(*´∀｀*)",
            "L ぼーーーー",
            "R あ、早速、麻雀勝負しますか(*´∀｀*)",
            "R それでは、よろしくお願いします！",
            "E"
    };
    /**
     * This closing challenge, like the opening and stage5Script, ends with "C" then "E",
     * unlike the pairing scripts, which end with "E" alone.
     */
    public final static String[] stage4Script={
            "R おめでとうございますッ",
            "R 最後に私と勝負してください。",
            "R 私に勝てばこの旅館をお譲りします。",
            "C",
            "E"
    };
    /**
     * The per-character reactions use the same seven-slot order as openingByChara, and every
     * entry is an "L" line.
     */
    public final static String[] stage4ByChara={
            "L メガマックスで優勝ッするよ!!",
            "L う～～～旅館なんていらないよ\n(＞д＜)",
            "L よっしゃ～!!これで合宿の旅館代が無\n料になるってわけだッ!!",
            "L ・・・一応、別の旅館の子だし、、、\n正直、要らないかな？？？",
            "L この旅館と私の旅館をがっぺいして世\n界一の旅館に・・・！",
            "L ダミー",
            "L ぼっーーーーー"
    };
    /**
     * This script ends with "C" then "E", like stage4Script and openingScript. The two arrays
     * after it, gameClearByChara and epilogues, keep the seven-slot order. Slot 5 holds the same
     * text in all four character-indexed arrays, and the final epilogue spans four display lines.
     */
    public final static String[] stage5Script={
            "R 負けましたーーー。",
            "R それでは、この温泉旅館を贈呈しま\nすーーー。",
            "C",
            "E"
    };
    //GAMECLEAR
    public final static String[] gameClearByChara={
            "L テラマックスッ!!これで私も若女将ね\nッ!!",
            "L ・・・（気絶)",
            "L よっしゃー！これで毎年この旅館で合\n宿ができるッ!!",
            "L あれれ？勝っちゃったよ？？？どうし\nよう・・・",
            "L 世界征服の一歩を達成したのニャ！！\n！",
            "L ダミー",
            "L ぼっーーーーー。"
    };
    //エピローグ
    public final static String[] epilogues={
            "その後、旅館は若女将なるなるの奇抜な\nアイディアにより、世界一の温泉旅館と\nなりました・・・・・・END",
            "おかみは気絶したよんちゃんを連れて\n女将修行へ旅に出ることになりました\n・・・END",
            "あきほは旅館をスポーツ麻雀の強化施設\nに改造、強豪を生み出す旅館として\n日本中に知れ渡りました・・・END",
            "ひかりは２つの旅館を切り盛り、\n忙しく地道に働いたそうです\n・・・END",
            "にこはその後、旅館という旅館を吸収\n合併して、世界屈指の富豪となりました\n・・・END",
            "ダミー",
            "女将となったみささはそのボーッとした\n感じにカリスマ性を発揮する。\nいつの間にか温泉の神として旅館の名物\nになってしまったとさ・・・END"
    };
}
