// Stand-in for a library internal (Fragment under its obfuscated names): only the members this project's code uses.
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;

import host.FragmentHost;

public class r_2 extends Fragment {
    /** The arguments, read back on attach. */
    public Bundle l;
    /** The view returned by v, until the view is destroyed. */
    public View K;
    /** Set where the original called through to the super method. */
    public boolean I;
    /** Fragment-store names (who, added, retained, child manager). */
    public String k;
    public boolean q;
    public boolean G;
    public ChildManager z;

    /** Child fragment manager stand-in: its fragment store. */
    public static class ChildManager {
        public FragmentStore c;
    }

    /** The child manager's fragment store. */
    public interface FragmentStore {
        r_2 findFragmentRecursive(String who);
    }

    public void M(Bundle args) {
        setArguments(args);
        l = args;
    }

    public LifecycleOwner l() {
        return getViewLifecycleOwner();
    }

    public FragmentActivity H() {
        return requireActivity();
    }

    public Context I() {
        return requireContext();
    }

    public void N(Intent intent) {
        startActivity(intent);
    }

    public boolean o() {
        return isAdded();
    }

    public void t(FragmentHost host) {
    }

    public void u(Bundle bundle) {
    }

    public View v(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public void E() {
    }

    public void A() {
        I = true;
    }

    public void z() {
        I = true;
    }

    public void w() {
        I = true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        l = getArguments();
        t(new FragmentHost(context));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        u(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        K = v(inflater, container);
        return K;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        E();
    }

    @Override
    public void onResume() {
        super.onResume();
        A();
    }

    @Override
    public void onPause() {
        super.onPause();
        z();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        w();
        K = null;
    }
}
