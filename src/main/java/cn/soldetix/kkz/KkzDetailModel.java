/*
 * Parses the task server's detail answer into plain public fields. The constructor reads the
 * "result" object and copies the page address, the stage length and count, and the reward. It then
 * fills two maps keyed by stage number from "actionProcessMap" and "actionMap". Missing scalars
 * become 0 or null through the opt getters, and a missing map leaves its Java map empty.
 */
package cn.soldetix.kkz;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A read-for-reward task as the task server describes it: the page, the stages (seeNum of seeSeconds each), the
 * reward, the progress it holds per stage and the actions (tap 1, slide 2) due at a second of each stage.
 */
public class KkzDetailModel {
    public DetailModel result;

    public KkzDetailModel(String json) throws JSONException {
        // Malformed JSON or a missing "result" throws JSONException instead of giving an empty
        // model.
        JSONObject result = new JSONObject(json).getJSONObject("result");
        this.result = new DetailModel();
        this.result.url = result.optString("url");
        this.result.seeSeconds = result.optInt("seeSeconds");
        this.result.seeNum = result.optInt("seeNum");
        // Kept as whatever JSON value arrived, whether a number, a string or an object.
        this.result.point = result.opt("point");
        JSONObject processes = result.optJSONObject("actionProcessMap");
        // When the map is absent the iterator is null, which ends the loop at once. Every key must
        // be a decimal stage number; a key that isn't one throws NumberFormatException out of the
        // constructor.
        for (Iterator<String> keys = processes == null ? null : processes.keys(); keys != null && keys.hasNext(); ) {
            String key = keys.next();
            JSONObject process = processes.getJSONObject(key);
            ActionProcessModel model = new ActionProcessModel();
            model.state = process.optInt("state");
            model.staySeconds = process.optInt("staySeconds");
            model.clickCount = process.optInt("clickCount");
            model.slideCount = process.optInt("slideCount");
            // A stage without its own "index" takes its key, so key "2" gives index 2.
            model.index = process.optInt("index", Integer.parseInt(key));
            this.result.actionProcessMap.put(Integer.parseInt(key), model);
        }
        JSONObject actions = result.optJSONObject("actionMap");
        for (Iterator<String> keys = actions == null ? null : actions.keys(); keys != null && keys.hasNext(); ) {
            String key = keys.next();
            ActionModel model = new ActionModel();
            model.actionType = actions.getJSONObject(key).optInt("actionType");
            // An action without "actionCount" counts once.
            model.actionCount = actions.getJSONObject(key).optInt("actionCount", 1);
            this.result.actionMap.put(Integer.parseInt(key), model);
        }
    }

    public static class DetailModel {
        public String url;
        public int seeSeconds;
        public int seeNum;
        public Object point;
        public final Map<Integer, ActionProcessModel> actionProcessMap = new HashMap<>();
        public final Map<Integer, ActionModel> actionMap = new HashMap<>();
    }

    /** A stage's progress: state (0 running, 1 waits for a tap, 2 for a slide, 3 done), seconds, taps, slides. */
    public static class ActionProcessModel {
        public int state;
        public int staySeconds;
        public int clickCount;
        public int slideCount;
        public int index;
    }

    public static class ActionModel {
        public int actionType;
        public int actionCount;
    }
}
