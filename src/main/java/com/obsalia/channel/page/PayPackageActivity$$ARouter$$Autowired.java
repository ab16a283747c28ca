/*
 * Copies the lesson_id and from_page string extras from the launching intent of a
 * PayPackageActivity into its lessonId and fromPage fields when ARouter injects that activity.
 */
package com.obsalia.channel.page;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class PayPackageActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The target must be a PayPackageActivity, because any other object fails this cast with a
    // ClassCastException.
    PayPackageActivity substitute = (PayPackageActivity)target;
    substitute.lessonId = substitute.getIntent().getStringExtra("lesson_id");
    substitute.fromPage = substitute.getIntent().getStringExtra("from_page");
  }
}
