package com.ixdelin.mobile.module.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.models.CmsModule;
import com.ixdelin.mobile.module.common.models.CustomModule;
import com.ixdelin.mobile.module.common.models.Module;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's modules as the resources configure them (res/values/modules.xml): one with a URL is a web
 * page module; one whose tag is a CMS module's (res/values/cms.xml) shows that category's articles.
 */
public class ModuleLookup {

    public static ArrayList<Module> loadModules(Context context) {
        Resources res = context.getResources();
        String[] titles = res.getStringArray(R.array.module_titles);
        String[] classes = res.getStringArray(R.array.module_classes);
        String[] tags = res.getStringArray(R.array.module_tags);
        String[] urls = res.getStringArray(R.array.module_urls);
        List<String> cmsTags = Arrays.asList(res.getStringArray(R.array.mcms_module_tags));
        String[] categories = res.getStringArray(R.array.mcms_module_categories);
        String[] validities = res.getStringArray(R.array.mcms_module_validities);
        TypedArray icons = res.obtainTypedArray(R.array.module_icons);
        ArrayList<Module> modules = new ArrayList<Module>();
        for (int i = 0; i < titles.length; i++) {
            int cms = cmsTags.indexOf(tags[i]);
            modules.add(cms >= 0
                    ? new CmsModule(titles[i], icons.getResourceId(i, 0), classes[i], tags[i], categories[cms], validities[cms])
                    : TextUtils.isEmpty(urls[i])
                    ? new Module(titles[i], icons.getResourceId(i, 0), classes[i], tags[i])
                    : new CustomModule(titles[i], icons.getResourceId(i, 0), classes[i], tags[i], urls[i]));
        }
        icons.recycle();
        return modules;
    }

    /** The CMS module of an article's model (its category); null when no module shows it. */
    public static CmsModule findCmsModule(Context context, String model) {
        for (Module module : loadModules(context)) {
            if (module instanceof CmsModule && ((CmsModule) module).getCategoryId().equals(model)) {
                return (CmsModule) module;
            }
        }
        return null;
    }
}
