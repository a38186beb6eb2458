/*
 * Click listener that stores a BookService, two AtomicReferences, two LinearLayouts and two
 * TextViews given at construction. On each click it passes them, together with the clicked view,
 * to one static BookService method. That method's logic therefore always runs against this fixed
 * set of objects.
 */
package com.dalvolin.srvme.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicReference;

public final /* synthetic */ class BookService$$ExternalSyntheticLambda15 implements View.OnClickListener {
    public final /* synthetic */ BookService f$0;
    public final /* synthetic */ AtomicReference f$1;
    public final /* synthetic */ AtomicReference f$2;
    public final /* synthetic */ LinearLayout f$3;
    public final /* synthetic */ LinearLayout f$4;
    public final /* synthetic */ TextView f$5;
    public final /* synthetic */ TextView f$6;

    public /* synthetic */ BookService$$ExternalSyntheticLambda15(BookService bookService, AtomicReference atomicReference, AtomicReference atomicReference2, LinearLayout linearLayout, LinearLayout linearLayout2, TextView textView, TextView textView2) {
        this.f$0 = bookService;
        this.f$1 = atomicReference;
        this.f$2 = atomicReference2;
        this.f$3 = linearLayout;
        this.f$4 = linearLayout2;
        this.f$5 = textView;
        this.f$6 = textView2;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The arguments go in constructor order with the clicked view last. The AtomicReferences
        // themselves are passed, not their contents, so the method sees whatever they hold at
        // click time.
        BookService.$r8$lambda$zkIx95mMDUNXOBSgzL9c03J_K5I(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, view);
    }
}
