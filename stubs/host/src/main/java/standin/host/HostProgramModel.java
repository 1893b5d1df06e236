// Stand-in for PolyScope's program model (ProgramModel), one per URCap program node: gives the
// node factory and the node's own place in the program tree.
package standin.host;

import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.domain.program.ProgramModel;
import com.ur.urcap.api.domain.program.nodes.ProgramNodeFactory;
import com.ur.urcap.api.domain.program.structure.TreeNode;

/**
 * Bound to the tree node the host made for one program node, so it answers getRootTreeNode even
 * from the contribution's constructor, before the host holds the contribution.
 */
public class HostProgramModel implements ProgramModel {

	private final ProgramNodeFactory factory;
	private final TreeNode root;

	public HostProgramModel(ProgramNodeFactory factory, TreeNode root) {
		this.factory = factory;
		this.root = root;
	}

	@Override
	public ProgramNodeFactory getProgramNodeFactory() {
		return factory;
	}

	@Override
	public TreeNode getRootTreeNode(ProgramNodeContribution contribution) {
		return root;
	}
}
