/**
 * Maps a numeric dialogue or narration step to its text. getText stores each matched string in a
 * field and returns that field, so a step with no case, such as 2 or 16, returns the text of the
 * last matched step, or the constructor's initial value if none has matched yet. Steps with text
 * are grouped by tens: each group from 10 to 90 opens with a multiple of ten, and that group's
 * later numbers follow it.
 */
public class StoryText {

    /**
     * Mutable state kept across calls, so the result for an unmatched step depends on call order;
     * callers sharing one instance see each other's last matched step.
     */
    private String text;

    /**
     * Package-private, so only code in the same package can construct one. A fresh instance
     * returns this initial text for any step without a case until a step with a case has been
     * asked for.
     */
    StoryText() {
        text = "";
    }

    /**
     * Example: getText(1) sets and returns the step 1 text, and a following getText(3) hits
     * default, leaves the field alone and returns the step 1 text again. Zero and negative steps
     * behave the same way.
     */
    public String getText(int step) {
        switch (step) {
            case 1:
                // Some strings below end with one or two spaces; those spaces are part of the
                // returned text.
                text = "欢迎来到书剑恩仇。通过训练以及在附近镇子找到的武器和盔甲来武装你。2,4,6,8键用于移动和对话。按1攻击，按3使用绝招。";
                break;
            
            // Steps 2 to 4 have no case and fall to default.
            case 5:
                text = "来吧！让我们进入江湖！ ";
                break;
             case 6:
                text = "谢谢！ ";
                break;
            case 7:
                text = "我就知道这些啦！ ";
                break;
            case 8:
                text = "我这里有一把钥匙，也许你会有用！ ";
                break;
            case 9:
                text = "你准备好了吗？马上就要离开这里了！ ";
                break;
            case 10:
                text = "昨晚，你又被噩梦惊醒了，自从魔教夜袭华山，掳走你的师妹，你一直想早点想找回师妹，无奈身单力孤，听说五岳盟主发英雄帖广招天下英雄直捣魔教总舵光明顶，你决定加入这支队伍......";
                break;
            case 11:
                text = "决定加入我们？凡是加入我们的人都要先看看功夫够不够，你去找两名护法，他们会告诉你怎么做。";
                break;
            case 12:
                text = "不错，这位英雄武功很高啊，你被选中了。去光明顶要有很远路要走，你准备好了吗？";
                break;
            case 13:
                text = "我的家传宝剑丢了，这位壮士如果能帮我找到，我会非常感激的。 ";
                break;
            case 14:
                text = "啊~，宝剑啊，我的家传之宝，多谢壮士！  ";
                break;
            case 15:
                text = "我受了很重的伤，请把我救出这里吧..... ";
                break;
            // Steps 16 to 19 have no case either.
            case 20:
                text = "中原武林群豪向西进发，走了三个月有，遇到了一个小镇......";
                break;
            case 21:
                text = "这个小镇非常奇怪，我听说当地人失踪了很多孩子，为了表示我们的善意，我决定帮他们找回来，大家分头行动寻找线索。";
                break;
            case 22:
                text = "啊，你做的非常好，我们继续上路吧 ";
                break;
            case 23:
                text = "我要我的娃娃！就要！就要！就要！  ";
                break;
            case 24:
                text = "天啊，你居然找到了它！你能把我带走吗？  ";
                break;
            case 25:
                text = "你把我带回去吧！ ";
                break;
            case 30:
                text = "救出了镇子里的孩子们，镇上的人千恩万谢，武林群豪继续西行，又过了数天，你们终于来到了魔教的势力范围内......";
                break;
            case 31:
                text = "快要进入魔教的势力范围了，我们必须对周围的环境有所了解，你去周围看看。";
                break;
            case 32:
                text = "真厉害啊，居然让你弄到了地图，这样我们就不会迷路了。";
                break;
            case 33:
                text = "这是一张光明顶的地图，但是残缺不全，如果要了解光明顶的地形，一定要找到另一半地图才可以。";
                break;
            case 34:
                text = "你要这个？好，我可以送给你....但是从这半片地图上，你是无法看到光明顶的全貌的。";
                break;
            case 40:
                text = "随着目的地的一步步的靠近，你第一次感到了巨大的压力。面对魔教百年来的势力，你感觉到了前所未有的战斗欲望......";
                break;
            case 41:
                text = "你终于回来，昨天晚上，我们被一群蒙面人侵扰，有4名同伴被他们掠走，你要马上去解救他们。";
                break;
            case 42:
                text = "你的武功越来越高了。既然我们的人安全回来了，那么我们继续前进吧，一定要摧毁魔教。";
                break;
            case 43:
                text = "你在这里！太好了！你知道从哪里可以逃出去吗？  ";
                break;
            case 50:
                text = "队伍继续向西前进，前面是一片黑色的地区，一个小岛被乌云笼罩，岛上巨石嶙峋，这里也许就是你们目的地......";
                break;
            case 51:
                text = "我仔细检查了地图，这里应该魔教总舵，但是，我派出去的探子没有发现任何魔教的踪迹，你再出去侦察一下......";
                break;
            case 52:
                text = "什么？魔教大队人马前天离开了这里？为什么？我们必须要找到他们！出发！";
                break;
            case 53:
                text = "你想打探什么？如果你能给我找到一个金元宝，我会告诉一些关于这里的事情。 ";
                break;
            case 54:
                text = "啊，你真的有金元宝啊。为了感谢你，我要告诉你这里的情况：这里原来是魔教教主玉罗刹住的地方，但是前天，他们不知道为了什么，突然全体离开，去了另外一个地方，喏，就是这里。";
                break;
            case 60:
                text = "遥望东方，你想起了华山，想起了可爱的师妹，为了她，你一定要铲除魔教......";
                break;
            case 61:
                text = "你发现在这里有个老者被点中穴道，身上穿的是魔教的衣服。";
                break;
            case 62:
                text = "我们已经没有退路了，你是唯一一个有机会可以打败他们的人了，千万不要放弃，努力吧！ ";
                break;
            case 63:
                text = "中原武林同道，我是魔教护法长老，教主玉罗刹为了统一中原要练九阴神功，此功法异常阴损，要用九名武功高强的18岁的女子，饮其鲜血，才可以完成。我到阻止他们，结果被他们困在此地，玉罗刹一旦练成此功，天下无人能制，你们快去阻止他！";
                break;
            case 70:
                text = "这是你的最终任务。拯救你的师妹";
                break;
            case 71:
                text = "现在只能依靠你的力量了，我们的人都不堪一击，中原武林的希望都寄托在你身上了...";
                break;
            case 72:
                text = "兄弟保重！你一定能找到你师妹的，现在我们要去了。";
                break;
            case 73:
                text = "我见过你的师妹，几天前她离开了这里，我只知道这么多，请你一定要带我离开这里。";
                break;
            case 74:
                text = "我见过你的师妹，魔教的人把他带走了，一个很远的地方，他们的圣殿。我听说玉罗刹要用她来练九阴真经......我们可以走了吗？";
                break;
            case 80:
                text = "你被玉罗刹的计划惊呆了，为了营救你的师妹，为了中原武林和天下苍生，你不惜付出生命......";
                break;
            case 81:
                text = "中原武林的命运都掌握在你的手里，只有击败玉罗刹，救出师妹，才能结束魔教的计划，继续努力吧......";
                break;
           
            // Step 82 has no case, so asking for it returns the text of whichever step matched
            // before.
            case 83:
                text = "师兄，你终于来了，带我回华山吧......";
                break;
            case 90:
                text = "魔教被打败了，你救出了师妹，回到了华山，第二年，你们的儿子出生了......";
                break;
            // Leaves text unchanged rather than clearing it.
            default:
                break;

        }
        // Returns the field, not a local, so the result is the new text on a match and the earlier
        // one otherwise.
        return text;
    }
}
